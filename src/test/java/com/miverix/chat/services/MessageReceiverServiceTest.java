package com.miverix.chat.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.miverix.chat.AppTest;
import com.miverix.chat.DATA;
import com.miverix.chat.Login;
import com.miverix.chat.MainActivity;
import com.miverix.chat.models.ChatModel;

import java.time.Duration;
import java.util.List;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The service started by MainActivity polls getNotification and stores what it brings. */
public class MessageReceiverServiceTest extends AppTest {
	MessageReceiverService service;
	Application app = RuntimeEnvironment.getApplication();

	@After
	public void stopTimer() {
		if (service != null) service.t.cancel();
	}

	MessageReceiverService create() {
		service = Robolectric.buildService(MessageReceiverService.class).create().get();
		return service;
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	boolean broadcast(String action) {
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	@Test
	public void startedByMainActivityPollsMessagesContactsAndDeletion() {
		loginAs("1");
		start(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MessageReceiverService.class.getName(), started.getComponent().getClassName());

		server.store("2", "1", "hi from bob", "msg");
		server.users.get("1").newFriends = true;
		create();
		waitFor(() -> db.getAllMessages("1", "2") != null && db.getAllUsers("1") != null && db.getAllUsers("1").size() == 3);
		assertEquals("hi from bob", db.getAllMessages("1", "2").get(0).msg);
		assertEquals(1, notifications().size());
		assertTrue(broadcast("com.miverix.chat"));

		// each message is delivered once
		server.store("2", "1", "second", "msg");
		waitFor(() -> db.getAllMessages("1", "2").size() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		server.users.remove("1");
		waitFor(() -> app.getSharedPreferences("clothingPrefs", 0).getString("id", "x").isEmpty());
		assertTrue(broadcast("com.miverix.chat.DELETE_USER_EVENT"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(app).getNextStartedActivity();
		while (login != null && !login.getComponent().getClassName().equals(Login.class.getName())) {
			login = shadowOf(app).getNextStartedActivity();
		}
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals(2, db.getAllMessages("1", "2").size());

		// a stopped service polls no more
		service.onDestroy();
		assertThrows(IllegalStateException.class, () -> service.t.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	static String reply(String webMessages, String events, String reminders, String received) {
		return "{\"web_messages\":[" + webMessages + "],\"event_notify\":[" + events + "],\"event_remainder\":["
				+ reminders + "],\"recived_messages\":[" + received + "]}";
	}

	static String received(String from, String msg, String flag) {
		return "{\"from_id\":\"" + from + "\",\"date_time\":\"2026-01-01 10:00:00\",\"msg\":\"" + msg
				+ "\",\"fname\":\"Bob\",\"lname\":\"Client\",\"img_link\":\"\",\"flag\":\"" + flag + "\"}";
	}

	@Test
	public void openChatMessagesAreReadAndSilentOthersNotify() {
		loginAs("1");
		db.insertUsers("2", "Bob", "Client", "bob", "b@x", "1", "", "0", "", "");
		db.insertUsers("0", "Admin", "", "chatadmin", "a@x", "2", "", "0", "", "");
		create();
		DATA.selectedUserId = "2";
		service.setResults(reply("", "", "", received("2", "text", "msg") + "," + received("2", "pic.jpg", "img") + ","
				+ received("2", "http://a.example", "url") + "," + received("2", "ignored", "other")));
		List<ChatModel> open = db.getAllMessages("1", "2");
		assertEquals(3, open.size());
		assertEquals("1", open.get(0).isRead);
		assertEquals(DATA.msgImageUrl + "pic.jpg", open.get(1).msg);
		assertEquals("1", open.get(1).isImage);
		assertEquals("1", open.get(2).isUrl);
		assertEquals(0, notifications().size());
		assertEquals(0, service.getUnreadCount());

		DATA.selectedUserId = "";
		service.setResults(reply("{\"date_time\":\"d\",\"msg\":\"from admin\",\"flag\":\"msg\"}", "", "", ""));
		assertEquals("from admin", db.getAllMessages("1", "0").get(0).msg);
		assertEquals("from admin", shadowOf(notifications().get(0)).getContentText());
		assertEquals(1, service.getUnreadCount());
		service.setResults(reply("", "", "", received("2", "later", "msg")));
		assertEquals("0", db.getAllMessages("1", "2").get(3).isRead);
		assertEquals("later", shadowOf(notifications().get(0)).getContentText());
		assertTrue(service.checkForUnreadMsgs());
	}

	@Test
	public void eventTitlesOverTenCharactersAreShortenedRemindersAreNot() {
		loginAs("1");
		create();
		service.setResults(reply("", "{\"title\":\"Team meeting today\",\"from\":\"Alice\"}", "", ""));
		assertEquals("Team meeti...", shadowOf(notifications().get(0)).getContentText());
		service.setResults(reply("", "{\"title\":\"Short\",\"from\":\"Alice\"}", "", ""));
		assertEquals("Short", shadowOf(notifications().get(0)).getContentText());
		service.setResults(reply("", "", "{\"title\":\"Team meeting today\",\"from\":\"Alice\"}", ""));
		assertEquals("Team meeting today", shadowOf(notifications().get(0)).getContentText());
	}
}
