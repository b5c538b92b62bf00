/*
 * Subclasses must call super.onCreate first, because it fills the shared fields they use, then
 * build their form and call send. send shows the progress dialog, posts to DATA.mainUrl plus the
 * endpoint and dismisses the dialog before handling either outcome.
 */
package com.miverix.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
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
 * What the settings forms share: the grey action bar with Up, the stored session, and sending the
 * form to the server. The reply's msg is told either way, and a "success" reply goes to onSent.
 */
public abstract class SettingsForm extends SherlockFragmentActivity {
	Activity activity;
	ActionBar ab;
	/**
	 * The clothingPrefs file, which holds the session id and the profile values.
	 */
	SharedPreferences prefs;
	AsyncHttpClient client;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		prefs = getSharedPreferences("clothingPrefs", MODE_PRIVATE);
		client = new AsyncHttpClient();
		ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#505050")));
		pd = new ProgressDialog(activity);
		pd.setMessage("Updating...");
		// Touching outside does not dismiss the dialog, so the form stays blocked until a reply or
		// a failure arrives.
		pd.setCanceledOnTouchOutside(false);
	}

	/**
	 * Runs on the reply's callback, only for a success reply. A JSONException thrown here is
	 * caught in send and only printed, so the screen stays open.
	 */
	protected abstract void onSent(JSONObject reply) throws JSONException;

	void send(String endpoint, RequestParams params) {
		pd.show();
		client.post(DATA.mainUrl + endpoint, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				pd.dismiss();
				Toast.makeText(activity, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				// Logs the raw reply.
				System.out.println("--Response in settings form: " + response);
				pd.dismiss();
				try {
					JSONObject reply = new JSONObject(response);
					// The msg is shown whatever the status. A reply without msg or status throws,
					// which skips onSent.
					Toast.makeText(activity, reply.getString("msg"), Toast.LENGTH_SHORT).show();
					// Only the exact string success counts.
					if (reply.getString("status").equals("success")) {
						onSent(reply);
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
			// Goes to the parent activity declared for this screen, as NavUtils does.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
