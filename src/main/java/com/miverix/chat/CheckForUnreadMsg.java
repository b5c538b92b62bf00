/*
 * Reads the saved user's conversations from the local database and returns true as soon as one has
 * an isRead value of "0".
 */
package com.miverix.chat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.miverix.chat.database.Database;

import java.util.ArrayList;

// Checks whether any conversation of the current user has unread messages.

public class CheckForUnreadMsg {

	Activity activity;
	Database db;
	SharedPreferences prefs;

	public CheckForUnreadMsg(Activity activity) {
		super();
		this.activity = activity;
		this.db = new Database(activity);
		this.prefs = activity.getSharedPreferences("clothingPrefs", Context.MODE_PRIVATE);
	}
	
	public boolean checkForUnreadMsgs() {
		int i;
		DATA.listToCheckUnreadMsg = new ArrayList<>();

		// The query result replaces the empty list at once and may be null.
		DATA.listToCheckUnreadMsg = db.getAllConversations(prefs.getString(
				"id", ""));

		if (DATA.listToCheckUnreadMsg != null) {
			// A null or empty list returns false.
			for (i = 0; i < DATA.listToCheckUnreadMsg.size(); i++) {
				if (DATA.listToCheckUnreadMsg.get(i).isRead.equals("0")) {
					return true;

				}
			}
		}
		return false;
	}

}
