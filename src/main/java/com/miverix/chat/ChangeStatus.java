/*
 * The form starts from the stored mood and sends the user id with the field's text. The stored
 * value changes only after a success reply, so a failed request leaves prefs as they were.
 */
package com.miverix.chat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Edits the user's mood. It is sent to updateStatus, and on success prefs "mood", which
 * MainActivity's drawer shows, holds the new text.
 */
public class ChangeStatus extends SettingsForm {
	EditText etStatus;
	Button btnSaveStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_change_status);
		etStatus = (EditText) findViewById(R.id.etStatus);
		// Prefilled so the user edits the current mood rather than retyping it.
		etStatus.setText(prefs.getString("mood", ""));
		btnSaveStatus = (Button) findViewById(R.id.btnSaveStatus);
		btnSaveStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty mood is refused before any request is made.
				if (etStatus.getText().toString().isEmpty()) {
					Toast.makeText(activity, "Please enter your status", Toast.LENGTH_SHORT).show();
					return;
				}
				RequestParams params = new RequestParams();
				params.put("user_id", prefs.getString("id", ""));
				params.put("mood", etStatus.getText().toString());
				send("updateStatus", params);
			}
		});
	}

	@Override
	protected void onSent(JSONObject reply) {
		SharedPreferences.Editor ed = prefs.edit();
		// Reads the field again rather than the reply, so the stored mood is the text as the field
		// holds it when the reply arrives. commit writes synchronously before the screen closes.
		ed.putString("mood", etStatus.getText().toString());
		ed.commit();
		finish();
	}
}
