package com.miverix.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the user's mood. It is sent to updateStatus, and on success prefs "mood", which
 * MainActivity's drawer shows, holds the new text.
 */
public class ChangeStatus extends SherlockFragmentActivity {
	Activity activity;
	ActionBar ab;
	SharedPreferences prefs;
	AsyncHttpClient client;
	ProgressDialog pd;
	JSONObject jsonObject;
	String status, msg;
	EditText etStatus;
	Button btnSaveStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_change_status);
		activity = this;
		prefs = getSharedPreferences("clothingPrefs", MODE_PRIVATE);
		client = new AsyncHttpClient();
		ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#505050")));
		pd = new ProgressDialog(activity);
		pd.setMessage("Updating...");
		pd.setCanceledOnTouchOutside(false);

		etStatus = (EditText) findViewById(R.id.etStatus);
		etStatus.setText(prefs.getString("mood", ""));
		btnSaveStatus = (Button) findViewById(R.id.btnSaveStatus);
		btnSaveStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (etStatus.getText().toString().isEmpty()) {
					Toast.makeText(activity, "Please enter your status", Toast.LENGTH_SHORT).show();
				} else {
					updateStatusCall(etStatus.getText().toString());
				}
			}
		});
	}

	private void updateStatusCall(final String mood) {
		RequestParams params = new RequestParams();
		params.put("user_id", prefs.getString("id", ""));
		params.put("mood", mood);
		pd.show();
		client.get(DATA.mainUrl + "updateStatus", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				pd.dismiss();
				Toast.makeText(activity, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				System.out.println("--Response in update status: " + response);
				pd.dismiss();
				try {
					jsonObject = new JSONObject(response);
					status = jsonObject.getString("status");
					msg = jsonObject.getString("msg");
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					if (status.equals("success")) {
						SharedPreferences.Editor ed = prefs.edit();
						ed.putString("mood", mood);
						ed.commit();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
