/*
 * Shows another user's profile from the static DATA.selectedUser fields and loads the picture from
 * DATA.selectedUserImgLink. The payment-info block is visible only when the stored "statusUser"
 * equals "0". Each onResume requests that user's payment info from "getPayInfo" again. A "success"
 * reply updates DATA.selectedUsePaymentInfo, the Database row and the label. A broadcast receiver,
 * registered between onStart and onStop, swaps the action bar icon according to
 * checkForUnreadMsgs.
 */
package com.miverix.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miverix.chat.database.Database;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends SherlockFragmentActivity {

	ActionBar ab;
	CheckForUnreadMsg checkForUnreadMsg;
	Activity activity;
	AsyncHttpClient client;
	JSONObject jsonObject;
	String msg = "", status = "";
	SharedPreferences prefs;
	private BroadcastReceiver broadcastReceiver;
	ImageView imgProfileImage;
	TextView tvProfileName, tvProfileMood, tvPaymentInfo, tt;
	LinearLayout layoutPaymentInfo;
	/**
	 * Only updateUsersPaymentInfo is called on it in this class.
	 */
	Database db;

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is created in onCreate, which precedes onStart, so it is not null here;
		// onStop unregisters it.
		registerReceiver(broadcastReceiver, new IntentFilter("com.miverix.chat"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first show this runs after onCreate, so tvPaymentInfo already exists when the
		// reply arrives; every later return to the screen fetches again.
		getPaymentInfo(DATA.selectedUserId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_view_profile);
		activity = this;
		prefs = getSharedPreferences("clothingPrefs", MODE_PRIVATE);
		client = new AsyncHttpClient();
		checkForUnreadMsg = new CheckForUnreadMsg(activity);
		db = new Database(activity);
		Typeface ubuntoBold = Typeface.createFromAsset(getAssets(),
				"fonts/ubunto_medium.ttf");
		Typeface ubuntoRegular = Typeface.createFromAsset(getAssets(),
				"fonts/ubunto_regular.ttf");
		ab = getSupportActionBar();
		// Enabling Up / Back navigation
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color
				.parseColor("#505050"));
		ab.setBackgroundDrawable(colorDrawable);
		if (checkForUnreadMsg.checkForUnreadMsgs()) {
			ab.setIcon(R.drawable.ic_launcher_red);
		} else
			ab.setIcon(R.drawable.ic_launcher);
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (checkForUnreadMsg.checkForUnreadMsgs()) {
					ab.setIcon(R.drawable.ic_launcher_red);
				} else
					ab.setIcon(R.drawable.ic_launcher);
			}
		};
		imgProfileImage = (ImageView) findViewById(R.id.imgProfileImage);
		UrlImageViewHelper.setUrlDrawable(imgProfileImage,
				DATA.selectedUserImgLink, R.drawable.dummy_user_big);
		tvProfileName = (TextView) findViewById(R.id.tvProfileName);
		tvProfileMood = (TextView) findViewById(R.id.tvProfileMood);
		tvPaymentInfo = (TextView) findViewById(R.id.tvPaymentInfo);
		tt = (TextView) findViewById(R.id.tt);
		tvProfileName.setTypeface(ubuntoBold);
		tvProfileMood.setTypeface(ubuntoRegular);
		tvPaymentInfo.setTypeface(ubuntoBold);
		tt.setTypeface(ubuntoRegular);
		tvProfileName.setText(DATA.selectedUserFname + " "
				+ DATA.selectedUserLname);
		tvProfileMood.setText(DATA.selectedUserMood);
		// Shows the value already held in DATA at once; getPaymentInfo replaces it when the server
		// answers.
		tvPaymentInfo.setText(DATA.selectedUsePaymentInfo);
		layoutPaymentInfo = (LinearLayout) findViewById(R.id.layoutPaymentInfo);
		// A missing "statusUser" reads as "", which hides the block like any value other than "0".
		if (prefs.getString("statusUser", "").equals("0")) {
			layoutPaymentInfo.setVisibility(View.VISIBLE);
		} else
			layoutPaymentInfo.setVisibility(View.GONE);
	}

	private void getPaymentInfo(String userID) {
		RequestParams params = new RequestParams();
		// No connectivity check is made here; a failed request only logs, so the label keeps the
		// earlier value.
		params.put("user_id", userID);
		client.get(DATA.mainUrl + "getPayInfo", params,
				new AsyncHttpResponseHandler() {

					@Override
					@Deprecated
					public void onFailure(int statusCode, Throwable error,
							String content) {
						super.onFailure(statusCode, error, content);
						System.out
								.println("--failur code in get paymentinfo: "
										+ statusCode);
						System.out.println("-content in get paymentinfo: "
								+ content);
						System.out
								.println("--throable error in get paymentinfo: "
										+ error);
					}

					@Override
					public void onSuccess(String response) {
						System.out.println("--response in get Payment info: "
								+ response);
						try {
							jsonObject = new JSONObject(response);
							status = jsonObject.getString("status");
							// "msg" is read before the status check, so a reply without it throws
							// into the catch even when the status is "success".
							msg = jsonObject.getString("msg");
							if (status.equals("success")) {
								DATA.selectedUsePaymentInfo = jsonObject
										.getString("payment_info");
								// Keeps the Database copy in step with DATA and the label.
								db.updateUsersPaymentInfo(
										DATA.selectedUserId,
										DATA.selectedUsePaymentInfo);
								tvPaymentInfo.setText(DATA.selectedUsePaymentInfo);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates no menu of its own; only Up is handled below.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// Handle presses on the action bar items
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
}
