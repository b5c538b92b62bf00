/*
 * Drives MainActivity and the screens it opens, seeding the session and database first and then
 * checking both the screens and the server's recorded state. Anything that waits on a server reply
 * goes through waitFor, while work that stays on the main thread is flushed with a plain looper
 * idle.
 */
package com.miverix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import chatserver.ChatServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Conversations and drawer, contacts, a contact's profile, log out. */
public class MainActivityTest extends AppTest {

	/**
	 * Besides starting the activity, this advances the main looper's clock by 100 ms, so any work
	 * posted with a delay of up to 100 ms runs before the caller asserts.
	 */
	MainActivity open() {
		MainActivity main = start(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return main;
	}

	/**
	 * Two contacts besides the logged-in user; the eighth argument is "0" here, where loginAs
	 * passes "1" for the session's own row.
	 */
	void storeContacts() {
		db.insertUsers("0", "Admin", "", "chatadmin", "admin@chat.example", "2", "", "0", "Chat Admin", "");
		db.insertUsers("2", "Bob", "Client", "bob", "client1@chat.example", "1", "", "0", "Shopping today", "");
	}

	@Test
	public void conversationsDrawerWelcomeAndSync() {
		loginAs("1");
		storeContacts();
		db.insertMessages("2", "hello agent", "1", "2026-01-01 10:00:00", "1", "0", "0", "0", "7");
		// unsent: a text and a link are uploaded, flagged msg and url; a picture is not
		db.insertMessages("1", "not sent yet", "2", "", "0", "1", "0", "0", "");
		db.insertMessages("1", "http://link.example", "2", "", "0", "1", "0", "1", "");
		db.insertMessages("1", "/sdcard/DCIM/x.jpg", "2", "", "0", "1", "1", "0", "");
		// The server holds these two messages and the phone marks them deleted; once synced they
		// must vanish from server.messages, which the size check below counts on.
		ChatServer.Message gone = server.store("1", "2", "delete me", "msg");
		ChatServer.Message gone2 = server.store("1", "2", "delete me too", "msg");
		for (ChatServer.Message m : new ChatServer.Message[] { gone, gone2 }) {
			db.insertMessages("1", m.msg, "2", m.dateTime, "1", "1", "0", "0", "" + m.id);
			db.makeIsDeleteToOne("" + db.getLastInsertedID());
		}
		// a second Bob has a conversation of his own
		db.insertUsers("5", "Bob", "Other", "bob2", "bob2@chat.example", "1", "", "0", "", "");
		// This contact has the same first name as contact 2, so the conversation list has to keep
		// the two apart by id.
		db.insertMessages("5", "the other bob", "1", "2026-01-01 11:00:00", "1", "1", "0", "0", "");
		String otherBobsMessage = "" + db.getLastInsertedID();

		MainActivity main = open();
		assertEquals("Sample Chat Agent", ((TextView) main.findViewById(R.id.tvDrawerUsrStts)).getText().toString());
		assertEquals(5, ((ListView) main.findViewById(R.id.lvDrawer)).getAdapter().getCount());
		ListView conversations = (ListView) main.findViewById(R.id.lvMainList);
		assertEquals(Arrays.asList("2", "5"), DATA.allMainList.stream().map(c -> c.fromID).sorted().collect(Collectors.toList()));
		assertEquals(2, conversations.getAdapter().getCount());
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(welcome.isShowing());

		// Sync is done when only the picture is still unsent and getAllIDs returns null.
		waitFor(() -> db.getAllNotSentMessages().size() == 1 && db.getAllIDs() == null);
		assertEquals("/sdcard/DCIM/x.jpg", db.getAllNotSentMessages().get(0).msg);
		// Two entries means both deletions reached the server and both uploads were added, in
		// insertion order.
		assertEquals(2, server.messages.size());
		assertEquals("not sent yet msg", server.messages.get(0).msg + " " + server.messages.get(0).flag);
		assertEquals("http://link.example url", server.messages.get(1).msg + " " + server.messages.get(1).flag);

		// his only message, received and deleted, leaves no conversation
		db.makeIsDeleteToOne(otherBobsMessage);
		// The broadcast makes the open screen rebuild its list from the database; idling delivers
		// it before the check.
		main.sendBroadcast(new Intent("com.miverix.chat"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("2"), DATA.allMainList.stream().map(c -> c.fromID).collect(Collectors.toList()));
		// with no messages left, no row stays to be tapped
		db.deletAllMessages();
		main.sendBroadcast(new Intent("com.miverix.chat"));
		shadowOf(Looper.getMainLooper()).idle();
		// An empty list leaves the ListView with no adapter at all rather than an empty one.
		assertNull(conversations.getAdapter());

		// the welcome dialog shows once per user
		welcome.dismiss();
		// A second open finds the first login already recorded, so the latest dialog is still the
		// one dismissed above.
		open();
		assertEquals(welcome, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void clientDrawerHasNoGallery() {
		loginAs("2");
		MainActivity main = open();
		assertEquals(4, ((ListView) main.findViewById(R.id.lvDrawer)).getAdapter().getCount());
		clickRow((ListView) main.findViewById(R.id.lvDrawer), 2);
		next(main, Settings.class);
	}

	@Test
	public void contactsAdminFirstOfflineFromDatabaseAndTapOpensChat() {
		loginAs("1");
		MainActivity main = open();
		clickRow((ListView) main.findViewById(R.id.lvDrawer), 0);
		UsersList users = next(main, UsersList.class);
		ListView list = (ListView) users.findViewById(R.id.lvUsersList);
		// The list is filled by a server reply, so its count is polled; the admin comes first, and
		// row 1 is contact 2, as selectedUserId shows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("Admin", DATA.ClientOrAgentArray.get(0).fName);
		clickRow(list, 1);
		next(users, ChattActivity.class);
		assertEquals("2", DATA.selectedUserId);

		// With every network disconnected, a newly started list still shows three rows, so it is
		// filled from what the database holds.
		offline();
		server.users.get("3").agents.clear();
		UsersList offline = start(UsersList.class);
		assertEquals(3, ((ListView) offline.findViewById(R.id.lvUsersList)).getAdapter().getCount());
	}

	@Test
	public void profileAsksForTheContactsPaymentInfo() {
		loginAs("1");
		UsersList users = start(UsersList.class);
		ListView list = (ListView) users.findViewById(R.id.lvUsersList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// This is set only after the list has loaded, so the database can get this value only
		// through the profile screen's own request.
		server.users.get("2").payment = "Mastercard 2222";
		list.getAdapter().getView(1, null, list).findViewById(R.id.imgUsersRow).performClick();
		ProfileActivity profile = next(users, ProfileActivity.class);
		assertEquals("Bob Client", ((TextView) profile.findViewById(R.id.tvProfileName)).getText().toString());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.layoutPaymentInfo).getVisibility());
		// The fetched value is written to the database, which is polled until it appears.
		waitFor(() -> "Mastercard 2222".equals(db.getAllUsers("1").stream()
				.filter(u -> u.id.equals("2")).findFirst().get().paymentInfo));
		assertEquals("Mastercard 2222", ((TextView) profile.findViewById(R.id.tvPaymentInfo)).getText().toString());
	}

	@Test
	public void contactsEmptiedOnTheServerLeaveTheAdminAlone() {
		loginAs("1");
		ActivityController<UsersList> users = Robolectric.buildActivity(UsersList.class).setup();
		ListView list = (ListView) users.get().findViewById(R.id.lvUsersList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		for (ChatServer.User u : server.users.values()) u.agents.clear();
		// Resuming fetches the contacts again; with every server list empty, only the admin row
		// remains.
		users.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Admin", DATA.ClientOrAgentArray.get(0).fName);
	}

	@Test
	public void logoutEndsTheSessionAndStopsTheService() {
		loginAs("1");
		server.users.get("1").loggedIn = true;
		MainActivity main = open();
		clickRow((ListView) main.findViewById(R.id.lvDrawer), 4);
		waitFor(main::isFinishing);
		assertFalse(server.users.get("1").loggedIn);
		// The default is true, so false proves the flag was written false, not just left unset.
		assertFalse(main.getSharedPreferences("clothingPrefs", 0).getBoolean("HaveShownPrefs", true));
		// Idling delivers the stop broadcast, after which ServiceReceiver stops
		// MessageReceiverService.
		shadowOf(Looper.getMainLooper()).idle();
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals("com.miverix.chat.services.MessageReceiverService", stopped.getComponent().getClassName());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// Login must be the only activity that logout starts.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
