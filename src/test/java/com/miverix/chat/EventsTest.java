/*
 * Exercises the events screens as agent "1". event() places event "50" in server.events with Bob
 * as invitee, then logs in and stores Bob; the returned object is the one the server map holds, so
 * tests can read the server's changes on it. list() waits for the adapter because it is set only
 * after the load ends, yes() confirms the latest alert, and picker() finds the date or time
 * fragment a button showed.
 */
package com.miverix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miverix.chat.datetimepickers.DatePickerFragment;
import com.miverix.chat.datetimepickers.TimePickerFragment;

import chatserver.ChatServer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Events, a new event, event details and invitees, as the agent Alice. */
public class EventsTest extends AppTest {

	/**
	 * The server keeps this same object, so e.invitees later shows invitees the app added.
	 */
	ChatServer.Event event() {
		ChatServer.Event e = new ChatServer.Event();
		e.id = "50";
		e.title = "Fitting";
		e.detail = "Try the new shirts";
		e.start = "2027-01-05 09:00";
		e.end = "2027-01-05 10:00";
		e.from = "1";
		e.invitees.add("2");
		server.events.put(e.id, e);
		loginAs("1");
		db.insertUsers("2", "Bob", "Client", "bob", "client1@chat.example", "1", "", "0", "", "");
		return e;
	}

	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work the confirm click posted before the test checks its outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Object picker(NewEvent form, String tag) {
		// Showing a dialog fragment commits a transaction; it must be applied before the tag
		// lookup can find the fragment.
		form.getSupportFragmentManager().executePendingTransactions();
		return form.getSupportFragmentManager().findFragmentByTag(tag);
	}

	ListView list(Events events) {
		ListView list = (ListView) events.findViewById(R.id.lvShowEvents);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void eventsFromServerOfflineFromDatabaseAgentDeletes() {
		event();
		Events events = start(Events.class);
		// Online, the list comes from the server: one event.
		assertEquals(1, list(events).getAdapter().getCount());

		offline();
		// The first screen stored the event, so the offline screen reads it from the database.
		Events offline = start(Events.class);
		assertEquals(1, list(offline).getAdapter().getCount());
		list(offline).getOnItemLongClickListener().onItemLongClick(list(offline), null, 0, 0);
		yes();
		// Deleting offline is refused with a toast.
		assertEquals("Not connected to Internet.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineWithNoStoredEventsShowsEmptyList() {
		loginAs("1");
		offline();
		// With nothing stored and no network the adapter is still set, with zero rows.
		assertEquals(0, list(start(Events.class)).getAdapter().getCount());
	}

	@Test
	public void agentDeletesAnEventByLongPress() {
		event();
		Events events = start(Events.class);
		list(events).getOnItemLongClickListener().onItemLongClick(list(events), null, 0, 0);
		yes();
		waitFor(events::isFinishing);
		assertTrue(server.events.isEmpty());
		assertEquals("Event deleted successfully", ShadowToast.getTextOfLatestToast());
		// After deletion the server map is empty and getAllEvents() gives null, not an empty list.
		assertNull(db.getAllEvents());
	}

	@Test
	public void newEventWithPickersAndInvitees() {
		loginAs("1");
		NewEvent form = Robolectric.buildActivity(NewEvent.class).setup().get();
		menu(form, R.id.action_save_event);
		assertEquals("Please complete the event information", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.etEventName)).setText("Launch");
		((EditText) form.findViewById(R.id.etEventDetails)).setText("Spring collection");

		dates(form);
		// Month index 2 shows as 03 because Android date pickers count months from zero; hour 9,
		// minute 5 shows as 09:05, padded to two digits.
		assertEquals("From: 2027-03-01 09:05", ((TextView) form.findViewById(R.id.te1)).getText().toString());
		assertEquals("To: 2027-03-01 11:30", ((TextView) form.findViewById(R.id.te2)).getText().toString());

		click(form, R.id.btnInviteUser);
		UsersListForEvents invite = next(form, UsersListForEvents.class);
		ListView users = (ListView) invite.findViewById(R.id.lvUsersList);
		waitFor(() -> users.getAdapter() != null);
		// Contact row 2 is user "3", so the selection leaves "3" in DATA.selectedUserIDS.
		users.getAdapter().getView(2, null, users).findViewById(R.id.checkSelectContact).performClick();
		menu(invite, R.id.action_select_user);
		assertEquals("3", DATA.selectedUserIDS);

		menu(form, R.id.action_save_event);
		waitFor(form::isFinishing);
		ChatServer.Event saved = server.events.values().iterator().next();
		assertEquals("2027-03-01 09:05", saved.start);
		assertEquals("2027-03-01 11:30", saved.end);
		assertEquals(Arrays.asList("3"), saved.invitees);

		// the next form starts empty
		NewEvent again = Robolectric.buildActivity(NewEvent.class).setup().get();
		((EditText) again.findViewById(R.id.etEventName)).setText("Second");
		((EditText) again.findViewById(R.id.etEventDetails)).setText("No dates");
		// The same text was shown earlier, so the toast is cleared; otherwise a save showing no
		// toast would still pass.
		ShadowToast.reset();
		menu(again, R.id.action_save_event);
		assertEquals("Please complete the event information", ShadowToast.getTextOfLatestToast());
		// the last event's invitees are not taken for the next one
		dates(again);
		ShadowToast.reset();
		menu(again, R.id.action_save_event);
		// Dates alone are not enough: the earlier event's invitees are not carried over and none
		// were chosen.
		assertEquals("Please complete the event information", ShadowToast.getTextOfLatestToast());
	}

	static void dates(NewEvent form) {
		click(form, R.id.btnFromDate);
		((DatePickerFragment) picker(form, "datePicker")).onDateSet(null, 2027, 2, 1);
		click(form, R.id.btnFromTime);
		((TimePickerFragment) picker(form, "timePicker")).onTimeSet(null, 9, 5);
		click(form, R.id.btnToDate);
		((DatePickerFragment) picker(form, "datePicker")).onDateSet(null, 2027, 2, 1);
		click(form, R.id.btnToTime);
		((TimePickerFragment) picker(form, "timePicker")).onTimeSet(null, 11, 30);
	}

	@Test
	public void agentWithoutClientsInvitesFromTheAdminAlone() {
		loginAs("4");
		ListView users = (ListView) start(UsersListForEvents.class).findViewById(R.id.lvUsersList);
		waitFor(() -> users.getAdapter() != null);
		// User "4" has no clients, so the one row is the admin.
		assertEquals(1, users.getAdapter().getCount());
	}

	@Test
	public void eventDetailsShowInviteesAndAgentInvitesMore() {
		ChatServer.Event e = event();
		Events events = start(Events.class);
		clickRow(list(events), 0);
		EventDetails details = next(events, EventDetails.class);
		assertEquals("Fitting", ((TextView) details.findViewById(R.id.tvEventDetailsName)).getText().toString());
		// The time shown comes from the event's start string.
		assertEquals("09:00", ((TextView) details.findViewById(R.id.tvEventDetailsFromTime)).getText().toString());
		assertEquals(1, ((ListView) details.findViewById(R.id.lvEventDetailsUsers)).getAdapter().getCount());

		menu(details, R.id.action_edit_event);
		UsersListForAddEventUsers add = next(details, UsersListForAddEventUsers.class);
		ListView clients = (ListView) add.findViewById(R.id.lvUsersList);
		waitFor(() -> clients.getAdapter() != null);
		menu(add, R.id.action_select_user);
		assertEquals("No user selected", ShadowToast.getTextOfLatestToast());
		clients.getAdapter().getView(1, null, clients).findViewById(R.id.checkSelectContactCreateAgent).performClick();
		// a failed invite, then again: the same choice is sent once
		String url = DATA.mainUrl;
		// Pointing the address at "down/" makes the first invite fail.
		DATA.mainUrl = server.base() + "down/";
		menu(add, R.id.action_select_user);
		// The failed attempt has to end before the address is restored, so it cannot reach the
		// working server.
		waitFor(() -> !add.pd.isShowing());
		DATA.mainUrl = url;
		menu(add, R.id.action_select_user);
		waitFor(add::isFinishing);
		assertEquals("3", DATA.selectedUserIDS);
		// Bob stays and "3" appears once, though the same choice was sent twice.
		assertEquals(Arrays.asList("2", "3"), e.invitees);
		assertEquals(Events.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

		// inviting chose no agents for a new client
		CreateNewAgent client = start(CreateNewAgent.class);
		AgentTest.fill(client);
		menu(client, R.id.action_create_agent_save);
		// The "3" left in DATA.selectedUserIDS by inviting must not count as a choice here, so
		// saving is refused.
		assertEquals("Please complete the form", ShadowToast.getTextOfLatestToast());
	}
}
