/*
 * Checks the form locally before any request, then hands the fields to SettingsForm.send. The
 * screen closes only once the server reports success, through onSent.
 */
package com.miverix.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Sends the old password and the new one, typed twice, to changePassword; the server checks the
 * old one. Without the old password field (ChangePasswordFirstLogin hides it) only the new one is
 * sent.
 */
public class ChangePassword extends SettingsForm {
	EditText etOldPassword, etNewPassword, etConfirmPassword;
	Button btnChangePassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_change_password);
		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
		btnChangePassword = (Button) findViewById(R.id.btnChangePassword);
		btnChangePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changePasswordCall();
			}
		});
	}

	private void changePasswordCall() {
		// Visibility decides whether the old password is required and whether it is sent, so a
		// subclass that hides the field drops it from both the check and the params.
		boolean askOld = etOldPassword.getVisibility() == View.VISIBLE;
		String newPass = etNewPassword.getText().toString();
		// An empty new password is refused even when the confirmation matches it. The old password
		// is checked only while its field is shown.
		if ((askOld && etOldPassword.getText().toString().isEmpty()) || newPass.isEmpty()) {
			Toast.makeText(activity, "Please fill all the fields", Toast.LENGTH_SHORT).show();
			return;
		}
		// Compared exactly, so spaces count. Nothing is sent on a mismatch.
		if (!newPass.equals(etConfirmPassword.getText().toString())) {
			Toast.makeText(activity, "Passwords do not match", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		// The stored session id, or an empty string when none is stored.
		params.put("user_id", prefs.getString("id", ""));
		params.put("new_pass", newPass);
		if (askOld) {
			params.put("old_pass", etOldPassword.getText().toString());
		}
		send("changePassword", params);
	}

	/**
	 * Called only for a reply whose status is success. The reply's other fields are not read.
	 */
	@Override
	protected void onSent(JSONObject reply) {
		finish();
	}
}
