/*
 * Runs as a started Android service that polls for chat data on a timer and keeps the launcher
 * badge in step with unread conversations in the local database. Each tick is posted to a Handler.
 * It sets badge counts from the unread conversations and, when a network is connected, starts an
 * AsyncReceiveMessage for the stored user id. setResults parses a JSON response and may refresh
 * contacts or clear the login state. It stores each message in the database, broadcasts it inside
 * the app and shows notifications for other chats and events. The "isServiceRunning" preference is
 * true from onCreate until onDestroy.
 */
package com.miverix.chat.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.miverix.chat.DATA;
import com.miverix.chat.Login;
import com.miverix.chat.MainActivity;
import com.miverix.chat.R;
import com.miverix.chat.RefreshContacts;
import com.miverix.chat.database.Database;
import com.miverix.chat.models.ReceiveMsgModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiverService extends Service {

	/**
	 * Every notification is posted under this one id, so each new notify replaces the previous one
	 * and only the latest message or event stays visible.
	 */
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Static and reassigned on each sendNotification call.
	 */
	public static NotificationManager mNotificationManager;
	NotificationCompat.Builder mBuilder;

	SharedPreferences prefs;

	/**
	 * Action of the per-message broadcasts sent from setResults; each such intent is limited to
	 * this app's package with setPackage.
	 */
	public static final String BROADCAST_ACTION = "com.miverix.chat";
	Intent intent;

	Database db;

	Timer t;
	TimerTask doAsynchronousTask;
	/**
	 * DELAY and PERIOD are milliseconds for Timer.schedule: the first tick runs 2000 ms after
	 * onCreate, then ticks repeat with 3000 ms between them.
	 */
	public int DELAY = 2000;
	public int PERIOD = 3000;

	Handler handler;
	int i = 0;
	/**
	 * Overwritten on every setResults call.
	 */
	JSONObject jsonObject;
	JSONArray isSendReturnArray;
	JSONArray receiveImgArray;
	JSONArray webMsgsArray;
	JSONArray receviMsgsArray;
	JSONArray eventsNotifyArray;
	JSONArray eventsRemainderArray;

	Context ctx;

	/**
	 * Holds the last "user_status" value read in setResults.
	 */
	String userStatus;

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported, and calling onBind throws; the service is only meant to be
		// started.
		throw new UnsupportedOperationException("not yet completed...");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		ctx=this;
		// The same preference file holds the user "id" and the login flags that setResults and
		// sendNotification reset.
		prefs = this.getSharedPreferences("clothingPrefs", Context.MODE_PRIVATE);
		db = new Database(getApplicationContext());
		// Created on the thread running onCreate, so the timer only posts work here and the badge
		// and database checks run on that thread, not on the Timer thread.
		handler = new Handler();
		t = new Timer();

		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("isServiceRunning", true);
		// commit writes synchronously, so the flag is already stored when onCreate continues.
		ed.commit();

		// Periodically updates the launcher badge and polls the server for new messages
		doAsynchronousTask = new TimerTask() {			
			@Override
			public void run() {
				handler.post(new Runnable() {			
					@Override
					public void run() {
						try {
							// When no conversation is unread, both badges are reset to 0 and the
							// Xperia badge message is hidden.
							if(checkForUnreadMsgs() == true) {
								MessageReceiverService.setBadge(ctx, getUnreadCount());
								MessageReceiverService.setBadgeXperia(ctx, getUnreadCount(), true);
							}
							else {
								MessageReceiverService.setBadge(ctx, 0);
								MessageReceiverService.setBadgeXperia(ctx, 0, false);
							}

							// Polling is skipped while offline; if no "id" is stored, an empty
							// string is passed as the user id.
							if(isNetworkConnected()) {
								AsyncReceiveMessage asyncReceiveMessage = new AsyncReceiveMessage(ctx, prefs.getString("id", ""));
								asyncReceiveMessage.execute("");
							}
						}
						catch (Exception e) {

						}
					}
				});
			}
		};

		// Starts the repeating tick; it keeps running until t.cancel in onDestroy.
		t.schedule(doAsynchronousTask , DELAY, PERIOD);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after it is killed, which runs
		// onCreate again and restarts the timer.
		return START_STICKY;
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("isServiceRunning", false);
		ed.commit();
		// Stops future ticks, but runnables already posted to the handler can still run.
		t.cancel();
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			return false;
		} else
			return ni.isConnected();
	}

	/**
	 * status picks the text and the tap target: "del" opens Login with FLAG_UPDATE_CURRENT, and
	 * every other status opens MainActivity. Both use request code 0. A status outside the handled
	 * values gets no title or text.
	 */
	private void sendNotification(String message, String from, String img_link, String status) {

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent;
		if(status.equals("del")) {
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(
					this, Login.class), PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(
					this, MainActivity.class), 0);
		}

		mBuilder = new NotificationCompat.Builder(this);

		if(status.equals("msg")) {
			mBuilder.setContentText(message);
			mBuilder.setSubText("New Message");
			mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
			mBuilder.setContentTitle(from);
		} else if(status.equals("url")) {
			mBuilder.setContentText("LINK");
			mBuilder.setSubText("New URL");
			mBuilder.setContentTitle(from);
		} else if(status.equals("img")) {
			mBuilder.setContentText("IMAGE");
			mBuilder.setSubText("New Image");
			mBuilder.setContentTitle(from);
		} else if(status.equals("et")) {
			mBuilder.setContentText(message);
			mBuilder.setSubText("New Event");
			// For example, message "Birthday p..." gives the title "Birthday p... New event
			// created".
			mBuilder.setContentTitle(message + " New event created");
		} else if(status.equals("remainder")) {
			mBuilder.setContentText(message);
			mBuilder.setSubText("Event Remainder");
			mBuilder.setContentTitle("Event starts within one hour");
		} else if(status.equals("del")) {
			// "del" also clears the stored id and resets the login flags before building the
			// notice.
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString("userExists", "1");
			ed.putBoolean("HaveShownPrefs", false);
			ed.putBoolean("isFirstLogin", false);
			ed.putString("id", "");
			ed.commit();

			mBuilder.setContentText("This account has been terminated");
			mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
			mBuilder.setContentTitle("User Deleted");
		}

		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		// DEFAULT_ALL asks for the default sound, vibration and lights.
		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/*
	 * Parses the server response: stores incoming messages, broadcasts them
	 * and shows notifications for messages and events.
	 */
	public void setResults(String result) {
		try {
			// Every getJSONArray below throws if its key is missing. The catch at the end then
			// skips all later sections, but messages handled before the failure stay stored and
			// broadcast.
			jsonObject = new JSONObject(result);

			if(jsonObject.has("new_friends")){
				
				String new_friends = jsonObject.getString("new_friends");
				// Only the string "1" triggers a contact refresh.
				if(new_friends.equals("1")){
					new RefreshContacts(ctx).refresh();
					System.out.println("--blusapp new contact added...");
				}
			}
			
			if(jsonObject.has("user_status")) {
				userStatus = jsonObject.getString("user_status");
				
				// A "1" status with a stored userExists of "0" clears the id and flags and
				// broadcasts DELETE_USER_EVENT. Because userExists becomes "1", later polls do not
				// repeat this.
				if(userStatus.equals("1")){
					String userExists = prefs.getString("userExists", "");

					if (userExists.equals("0")) {
						
						SharedPreferences.Editor ed = prefs.edit();
						ed.putString("userExists", "1");
						ed.putBoolean("HaveShownPrefs", false);
						ed.putBoolean("isFirstLogin", false);
						ed.putString("id", "");
						ed.commit();
						System.out.println("--user id before user delete braoadcast called"+prefs.getString("id", ""));
						Intent i = new Intent("com.miverix.chat.DELETE_USER_EVENT");
						sendBroadcast(i);
					}
				}
			}

			webMsgsArray = jsonObject.getJSONArray("web_messages");
			// The list is replaced again before received messages are read, so after a full call
			// it holds only received messages.
			DATA.allReceiveMsgs = new ArrayList<ReceiveMsgModel>();
			for (int i = 0; i < webMsgsArray.length(); i++) {
				ReceiveMsgModel webMsg = new ReceiveMsgModel();
				// Web messages always come from id "0" with sender name "Admin". They go through
				// the same open-chat check as user messages.
				webMsg.fromID ="0";
				webMsg.dateTime = webMsgsArray.getJSONObject(i).getString("date_time");
				webMsg.msg = webMsgsArray.getJSONObject(i).getString("msg");
				webMsg.fromfname ="Admin";
				webMsg.fromlname = "";
				webMsg.img_link = "";
				webMsg.flag = webMsgsArray.getJSONObject(i).getString("flag");

				DATA.allReceiveMsgs.add(webMsg);

				// Messages from the selected chat are stored with the sixth insert argument "1"
				// and get no notification. Other messages use "0" and raise a notification. The
				// seventh argument is "1" only for images and the eighth only for URLs. Flags
				// other than msg, img and url are listed but not stored or broadcast.
				if(webMsg.fromID.equals(DATA.selectedUserId)) {
					if (webMsg.flag.equals("msg")) {
						db.insertMessages(webMsg.fromID, webMsg.msg,
								prefs.getString("id", ""), webMsg.dateTime, "1", "1", "0", "0", "");

						intent = new Intent(BROADCAST_ACTION);
						intent.setPackage(getPackageName());
						intent.putExtra("fromID", webMsg.fromID);
						intent.putExtra("msg", webMsg.msg);
						intent.putExtra("dateTime", webMsg.dateTime);
						sendBroadcast(intent);

					} else if (webMsg.flag.equals("img")) {
						// Image messages carry a file part that is prefixed with DATA.msgImageUrl
						// before storing; for example, "a.jpg" becomes msgImageUrl + "a.jpg".
						webMsg.msg = DATA.msgImageUrl + webMsg.msg;

						db.insertMessages(webMsg.fromID, webMsg.msg,
								prefs.getString("id", ""), webMsg.dateTime, "1", "1", "1", "0", "");

						intent = new Intent(BROADCAST_ACTION);
						intent.setPackage(getPackageName());
						intent.putExtra("fromID", webMsg.fromID);
						intent.putExtra("msg", webMsg.msg);
						intent.putExtra("dateTime", webMsg.dateTime);
						sendBroadcast(intent);

					} else if (webMsg.flag.equals("url")) {
						db.insertMessages(webMsg.fromID, webMsg.msg,
								prefs.getString("id", ""), webMsg.dateTime, "1", "1", "0", "1", "");
						intent = new Intent(BROADCAST_ACTION);
						intent.setPackage(getPackageName());
						intent.putExtra("fromID", webMsg.fromID);
						intent.putExtra("msg", webMsg.msg);
						intent.putExtra("dateTime", webMsg.dateTime);
						sendBroadcast(intent);
					}
				} else {

					if (webMsg.flag.equals("msg")) {
						db.insertMessages(webMsg.fromID, webMsg.msg,
								prefs.getString("id", ""), webMsg.dateTime, "1", "0", "0", "0", "");
						sendNotification(webMsg.msg, webMsg.fromfname, webMsg.img_link, "msg");
						intent = new Intent(BROADCAST_ACTION);
						intent.setPackage(getPackageName());
						intent.putExtra("fromID", webMsg.fromID);
						intent.putExtra("msg", webMsg.msg);
						intent.putExtra("dateTime", webMsg.dateTime);
						sendBroadcast(intent);
					} else if (webMsg.flag.equals("url")) {
						db.insertMessages(webMsg.fromID, webMsg.msg,
								prefs.getString("id", ""), webMsg.dateTime, "1", "0", "0", "1", "");
						sendNotification(webMsg.msg, webMsg.fromfname, webMsg.img_link, "url");
						intent = new Intent(BROADCAST_ACTION);
						intent.setPackage(getPackageName());
						intent.putExtra("fromID", webMsg.fromID);
						intent.putExtra("msg", webMsg.msg);
						intent.putExtra("dateTime", webMsg.dateTime);
						sendBroadcast(intent);
					} else if (webMsg.flag.equals("img")) {

						// The prefixed URL is also what the broadcast carries.
						webMsg.msg = DATA.msgImageUrl + webMsg.msg;

						db.insertMessages(webMsg.fromID, webMsg.msg,
								prefs.getString("id", ""), webMsg.dateTime, "1", "0", "1", "0", "");

						sendNotification(webMsg.msg, webMsg.fromfname, webMsg.img_link, "img");

						intent = new Intent(BROADCAST_ACTION);
						intent.setPackage(getPackageName());
						intent.putExtra("fromID", webMsg.fromID);
						intent.putExtra("msg", webMsg.msg);
						intent.putExtra("dateTime", webMsg.dateTime);
						sendBroadcast(intent);
					}
				}
			}

			eventsNotifyArray = jsonObject.getJSONArray("event_notify");
			for (int i = 0; i < eventsNotifyArray.length(); i++) {

				String eventTitle = eventsNotifyArray.getJSONObject(i).getString("title");
				String from = eventsNotifyArray.getJSONObject(i).getString("from");
				// Titles over 10 characters are cut to 10 and get "..." appended; for example,
				// "Birthday party" (14 characters) becomes "Birthday p...".
				if(eventTitle.length()>10){
					eventTitle = eventTitle.substring(0, 10);
					eventTitle += "...";
				}
				// With the shared notification id, only the last event in the array stays shown.
				sendNotification(eventTitle, from, "", "et");
			}

			eventsRemainderArray = jsonObject.getJSONArray("event_remainder");
			for (int i = 0; i < eventsRemainderArray.length(); i++) {

				String eventTitle = eventsRemainderArray.getJSONObject(i).getString("title");
				String from = eventsRemainderArray.getJSONObject(i).getString("from");

				// Reminder titles are not shortened.
				sendNotification(eventTitle, from, "", "remainder");
			}

			// The key is read exactly as spelled here.
			receviMsgsArray = jsonObject.getJSONArray("recived_messages");
			DATA.allReceiveMsgs = new ArrayList<ReceiveMsgModel>();
			for (int i = 0; i < receviMsgsArray.length(); i++) {
				ReceiveMsgModel temp = new ReceiveMsgModel();
				temp.fromID = receviMsgsArray.getJSONObject(i).getString("from_id");
				temp.dateTime = receviMsgsArray.getJSONObject(i).getString("date_time");
				temp.msg = receviMsgsArray.getJSONObject(i).getString("msg");
				temp.fromfname = receviMsgsArray.getJSONObject(i).getString("fname");
				temp.fromlname = receviMsgsArray.getJSONObject(i).getString("lname");
				temp.img_link = receviMsgsArray.getJSONObject(i).getString("img_link");
				temp.flag = receviMsgsArray.getJSONObject(i).getString("flag");

				DATA.allReceiveMsgs.add(temp);

				// Messages of the currently open chat are stored as read and get no notification
				if(temp.fromID.equals(DATA.selectedUserId)) {
					if (temp.flag.equals("msg")) {
						db.insertMessages(temp.fromID, temp.msg,
								prefs.getString("id", ""), temp.dateTime, "1", "1", "0", "0", "");

						intent = new Intent(BROADCAST_ACTION);
						intent.setPackage(getPackageName());
						intent.putExtra("fromID", temp.fromID);
						intent.putExtra("msg", temp.msg);
						intent.putExtra("dateTime", temp.dateTime);
						sendBroadcast(intent);

					} else if (temp.flag.equals("img")) {
						temp.msg = DATA.msgImageUrl + temp.msg;

						db.insertMessages(temp.fromID, temp.msg,
								prefs.getString("id", ""), temp.dateTime, "1", "1", "1", "0", "");

						intent = new Intent(BROADCAST_ACTION);
						intent.setPackage(getPackageName());
						intent.putExtra("fromID", temp.fromID);
						intent.putExtra("msg", temp.msg);
						intent.putExtra("dateTime", temp.dateTime);
						sendBroadcast(intent);

					} else if (temp.flag.equals("url")) {
						db.insertMessages(temp.fromID, temp.msg,
								prefs.getString("id", ""), temp.dateTime, "1", "1", "0", "1", "");
						intent = new Intent(BROADCAST_ACTION);
						intent.setPackage(getPackageName());
						intent.putExtra("fromID", temp.fromID);
						intent.putExtra("msg", temp.msg);
						intent.putExtra("dateTime", temp.dateTime);
						sendBroadcast(intent);
					}
				} else {

					if (temp.flag.equals("msg")) {
						db.insertMessages(temp.fromID, temp.msg,
								prefs.getString("id", ""), temp.dateTime, "1", "0", "0", "0", "");
						sendNotification(temp.msg, temp.fromfname, temp.img_link, "msg");
						intent = new Intent(BROADCAST_ACTION);
						intent.setPackage(getPackageName());
						intent.putExtra("fromID", temp.fromID);
						intent.putExtra("msg", temp.msg);
						intent.putExtra("dateTime", temp.dateTime);
						sendBroadcast(intent);
					} else if (temp.flag.equals("url")) {
						db.insertMessages(temp.fromID, temp.msg,
								prefs.getString("id", ""), temp.dateTime, "1", "0", "0", "1", "");
						sendNotification(temp.msg, temp.fromfname, temp.img_link, "url");
						intent = new Intent(BROADCAST_ACTION);
						intent.setPackage(getPackageName());
						intent.putExtra("fromID", temp.fromID);
						intent.putExtra("msg", temp.msg);
						intent.putExtra("dateTime", temp.dateTime);
						sendBroadcast(intent);
					} else if (temp.flag.equals("img")) {

						// The prefixed URL is also passed to sendNotification, but the "img"
						// branch there shows the fixed text "IMAGE".
						temp.msg = DATA.msgImageUrl + temp.msg;

						db.insertMessages(temp.fromID, temp.msg,
								prefs.getString("id", ""), temp.dateTime, "1", "0", "1", "0", "");

						sendNotification(temp.msg, temp.fromfname, temp.img_link, "img");

						intent = new Intent(BROADCAST_ACTION);
						intent.setPackage(getPackageName());
						intent.putExtra("fromID", temp.fromID);
						intent.putExtra("msg", temp.msg);
						intent.putExtra("dateTime", temp.dateTime);
						sendBroadcast(intent);
					}
				}
			}

		} catch (JSONException e) {
			// Parse errors are only printed, and the next tick polls again.
			e.printStackTrace();
		}
	}

	/**
	 * Sends the generic badge broadcast that names this app's launcher activity. It returns
	 * without sending if no launcher activity belongs to this package.
	 */
	public static void setBadge(Context context, int count) {
		String launcherClassName = getLauncherClassName(context);
		if (launcherClassName == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(intent);
	}

	/**
	 * Sends the Sony badge broadcast with the activity and package names written out, and the
	 * count passed as a string; for example, 3 becomes "3".
	 */
	public static void setBadgeXperia(Context context, int count, boolean showMessage) {
		Intent intent = new Intent();
		intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
		intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
				"com.miverix.chat.Login");
		intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE",
				showMessage);
		intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE",
				count + "");

		intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
				"com.miverix.chat");

		context.sendBroadcast(intent);
	}

	/**
	 * Returns the class of the first launcher activity whose package matches this app's package,
	 * ignoring case, or null if none matches.
	 */
	public static String getLauncherClassName(Context context) {

		PackageManager pm = context.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resolveInfos) {
			String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
			if (pkgName.equalsIgnoreCase(context.getPackageName())) {
				String className = resolveInfo.activityInfo.name;
				return className;
			}
		}
		return null;
	}

	/**
	 * Counts conversations whose isRead is "0", not single messages. It returns 0 when the
	 * database gives null or an empty list.
	 */
	public int getUnreadCount() {
		int count = 0;
		DATA.listToCheckUnreadBatch = new ArrayList<>();
		// The empty list made just above is replaced here by the database result.
		DATA.listToCheckUnreadBatch = db.getAllConversations(prefs.getString("id", ""));

		if(DATA.listToCheckUnreadBatch != null) {

			for (int i = 0; i < DATA.listToCheckUnreadBatch.size(); i++) {
				if (DATA.listToCheckUnreadBatch.get(i).isRead.equals("0")) {
					count++;
				}
			}
			return count;
		} else
			return count;
	}

	/**
	 * Returns true at the first conversation with isRead "0", so it matches getUnreadCount() > 0.
	 * Each call runs its own database query.
	 */
	public boolean checkForUnreadMsgs() {

		DATA.listToCheckUnreadMsg = new ArrayList<>();
		DATA.listToCheckUnreadMsg = db.getAllConversations(prefs.getString("id", ""));

		if(DATA.listToCheckUnreadMsg != null) {
			for (int i = 0; i < DATA.listToCheckUnreadMsg.size(); i++) {
				if(DATA.listToCheckUnreadMsg.get(i).isRead.equals("0"))
					return true;
			}
		}
		return false;
	}

}
