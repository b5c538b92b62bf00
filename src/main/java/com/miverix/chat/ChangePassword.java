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
 * Sends the old password and the new one, typed twice, to changePassword; the server checks the
 * old one. Without the old password field (ChangePasswordFirstLogin hides it) only the new one is
 * sent.
 */
public class ChangePassword extends SherlockFragmentActivity {
	Activity activity;
	ActionBar ab;
	SharedPreferences prefs;
	AsyncHttpClient client;
	ProgressDialog pd;
	JSONObject jsonObject;
	String status, msg;
	EditText etOldPassword, etNewPassword, etConfirmPassword;
	Button btnChangePassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_change_password);
		activity = this;
		prefs = getSharedPreferences("clothingPrefs", MODE_PRIVATE);
		client = new AsyncHttpClient();
		ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#505050")));
		pd = new ProgressDialog(activity);
		pd.setMessage("Changing password...");
		pd.setCanceledOnTouchOutside(false);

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
		boolean askOld = etOldPassword.getVisibility() == View.VISIBLE;
		String newPass = etNewPassword.getText().toString();
		if ((askOld && etOldPassword.getText().toString().isEmpty()) || newPass.isEmpty()) {
			Toast.makeText(activity, "Please fill all the fields", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!newPass.equals(etConfirmPassword.getText().toString())) {
			Toast.makeText(activity, "Passwords do not match", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("user_id", prefs.getString("id", ""));
		params.put("new_pass", newPass);
		if (askOld) {
			params.put("old_pass", etOldPassword.getText().toString());
		}
		pd.show();
		client.get(DATA.mainUrl + "changePassword", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				pd.dismiss();
				Toast.makeText(activity, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				System.out.println("--Response in change password: " + response);
				pd.dismiss();
				try {
					jsonObject = new JSONObject(response);
					status = jsonObject.getString("status");
					msg = jsonObject.getString("msg");
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					if (status.equals("success")) {
						onPasswordChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void onPasswordChanged() {
		finish();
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
