package com.miverix.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.miverix.chat.database.Database;

import org.json.JSONObject;

/**
 * Opened after every login and on every start with a stored session. The first time this user id
 * logs in on this phone it asks for a new password; otherwise, and once the password is changed,
 * it goes on to MainActivity, whose welcome dialog records the first login.
 */
public class ChangePasswordFirstLogin extends ChangePassword {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (new Database(this).checkFirstLogin(prefs.getString("id", ""))) {
			onSent(null);
			return;
		}
		etOldPassword.setVisibility(View.GONE);
		ab.setDisplayHomeAsUpEnabled(false);
	}

	@Override
	protected void onSent(JSONObject reply) {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
