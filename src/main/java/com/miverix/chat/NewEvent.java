/*
 * Collects a new event's name, details, start and end date and time and invited users, then sends
 * them as a GET request to the "events" endpoint. Date, time and invitee choices live in static
 * DATA fields. The four date and time buttons open shared picker dialogs that differ only in
 * DATA.isToDate and DATA.isToTime, and the invite button opens UsersListForEvents; onResume shows
 * DATA.numberOfUsersSelected on return. Saving from the action bar first checks that every field
 * and flag is filled and that a network is connected. Back, Up and a successful save all run
 * onBackPressed, which resets the form and those DATA fields.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miverix.chat.datetimepickers.DatePickerFragment;
import com.miverix.chat.datetimepickers.TimePickerFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class NewEvent extends SherlockFragmentActivity {

	ActionBar ab;
	/**
	 * Its checkForUnreadMsgs result decides whether the action bar shows the red or the plain
	 * launcher icon.
	 */
	CheckForUnreadMsg checkForUnreadMsg;
	private BroadcastReceiver broadcastReceiver;
	Activity activity;
	AsyncHttpClient client;
	JSONObject jsonObject;
	String status, msg;
	SharedPreferences prefs;
	Button btnFromDate, btnFromTime, btnInviteUser, btnToDate, btnToTime;
	EditText etEventName, etEventDetails;
	TextView te1, te2, te3;
	/**
	 * The save action item, kept so the HTTP callbacks can take its spinner back out; it is
	 * assigned only when save is pressed.
	 */
	private MenuItem refreshMenuItem;

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is built in onCreate, which runs before onStart, so it is not null here.
		// Any broadcast with this action refreshes the unread icon while the screen is visible;
		// the unregister in onStop is the matching call.
		registerReceiver(broadcastReceiver, new IntentFilter("com.miverix.chat"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// These lines run after super.onBackPressed, which by default finishes the activity.
		// Clearing the DATA fields matters because they are static: left set, they would pre-fill
		// the next new-event form and let it pass the save checks.
		etEventDetails.setText("");
		etEventName.setText("");
		te1.setText("From");
		te2.setText("To");
		DATA.isFromDateSelected = false;
		DATA.isFromTimeSelected = false;
		DATA.isToDateSelected = false;
		DATA.isToTimeSelected = false;
		DATA.fromDate = "";
		DATA.fromTime = "";
		DATA.toDate = "";
		DATA.toTime = "";
		DATA.isUserSelected = false;
		DATA.numberOfUsersSelected = 0;
		DATA.selectedUserIDS = "";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the label each time the screen comes back to the front, for example after
		// returning from UsersListForEvents.
		te3.setText("Number of Users Selected: " + DATA.numberOfUsersSelected);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_new_event);
		activity = this;
		client = new AsyncHttpClient();
		// The "id" stored in these preferences is sent as user_from when saving.
		prefs = getSharedPreferences("clothingPrefs", MODE_PRIVATE);
		Typeface ubuntoRegular = Typeface.createFromAsset(getAssets(),
				"fonts/ubunto_regular.ttf");
		checkForUnreadMsg = new CheckForUnreadMsg(activity);
		btnFromDate = (Button) findViewById(R.id.btnFromDate);
		btnFromTime = (Button) findViewById(R.id.btnFromTime);
		btnToDate = (Button) findViewById(R.id.btnToDate);
		btnToTime = (Button) findViewById(R.id.btnToTime);
		btnInviteUser = (Button) findViewById(R.id.btnInviteUser);
		te1 = (TextView) findViewById(R.id.te1);
		te2 = (TextView) findViewById(R.id.te2);
		te3 = (TextView) findViewById(R.id.te3);
		etEventName = (EditText) findViewById(R.id.etEventName);
		etEventDetails = (EditText) findViewById(R.id.etEventDetails);
		te1.setTypeface(ubuntoRegular);
		te2.setTypeface(ubuntoRegular);
		te3.setTypeface(ubuntoRegular);
		etEventName.setTypeface(ubuntoRegular);
		etEventDetails.setTypeface(ubuntoRegular);
		ab = getSupportActionBar();
		// Enabling Up / Back navigation
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color
				.parseColor("#505050"));
		ab.setBackgroundDrawable(colorDrawable);
		// The icon is set once here and again by broadcastReceiver on each broadcast.
		if (checkForUnreadMsg.checkForUnreadMsgs())
			ab.setIcon(R.drawable.ic_launcher_red);
		else
			ab.setIcon(R.drawable.ic_launcher);

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (checkForUnreadMsg.checkForUnreadMsgs())
					ab.setIcon(R.drawable.ic_launcher_red);
				else
					ab.setIcon(R.drawable.ic_launcher);
			}
		};

		btnFromDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// The From and To date buttons open the same DatePickerFragment; only the value of
				// DATA.isToDate differs between them.
				DATA.isToDate = false;
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});

		btnFromTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// Same pattern for time: false here, true in btnToTime's listener.
				DATA.isToTime = false;
				DialogFragment newFragment = new TimePickerFragment();
				newFragment.show(getSupportFragmentManager(), "timePicker");
			}
		});

		btnToDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				DATA.isToDate = true;
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});

		btnToTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DATA.isToTime = true;
				DialogFragment newFragment = new TimePickerFragment();
				newFragment.show(getSupportFragmentManager(), "timePicker");
			}
		});

		btnInviteUser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DATA.isFromNewEvent = true;
				// The count is reset to 0 before the list opens, so onResume starts from 0 unless
				// the list changes it.
				DATA.numberOfUsersSelected = 0;
				Intent intent = new Intent(getApplicationContext(),
						UsersListForEvents.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.new_event_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for home and save, so those presses count as handled even when validation or
		// the connection check stops the save.
		boolean ret = true;
		// Handle presses on the action bar items
		if (item.getItemId() == android.R.id.home) {
			// Up leaves the form as Back does: its shared dates and invitees are cleared
			onBackPressed();
			NavUtils.navigateUpFromSameTask(this);
		} else {
			switch (item.getItemId()) {
			case R.id.action_save_event:
				refreshMenuItem = item;
				// All seven conditions must hold: both texts non-empty and every date, time and
				// user flag set. Any miss shows a toast, and break leaves the switch with ret
				// still true and nothing sent.
				if (etEventName.getText().toString().isEmpty()
						|| etEventDetails.getText().toString().isEmpty()
						|| !DATA.isFromDateSelected
						|| !DATA.isFromTimeSelected || !DATA.isToDateSelected
						|| !DATA.isToTimeSelected || !DATA.isUserSelected) {
					Toast.makeText(activity, "Please complete the event information",
								Toast.LENGTH_SHORT).show();
					break;
				}
				if (!isConnectedToInternet()) {
					Toast.makeText(activity, "No Internet connection found",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Replaces the save icon with a progress layout; both callbacks restore it with
				// setActionView(null).
				refreshMenuItem.setActionView(R.layout.action_progressbar);
				RequestParams params = new RequestParams();
				params.put("title", etEventName.getText().toString());
				params.put("detail", etEventDetails.getText().toString());
				// Start and end are each a date and a time joined by one space. The empty defaults
				// from onBackPressed would give a lone space, but the flag checks above stop that
				// case.
				params.put("start", DATA.fromDate + " " + DATA.fromTime);
				params.put("end", DATA.toDate + " " + DATA.toTime);
				params.put("user_to", DATA.selectedUserIDS);
				// Falls back to an empty string when no "id" is stored.
				params.put("user_from", prefs.getString("id", ""));
				System.out
						.println("--evtitle: " + etEventName.getText().toString());
				System.out.println("--evdetail: "
						+ etEventDetails.getText().toString());
				System.out.println("--evstart: " + DATA.fromDate + " " + DATA.fromTime);
				System.out.println("--evend: " + DATA.toDate + " " + DATA.toTime);
				System.out.println("--evuser_id: " + DATA.selectedUserIDS);
				client.get(DATA.mainUrl + "events",
						params, new AsyncHttpResponseHandler() {

							@Override
							@Deprecated
							public void onFailure(int statusCode,
									Throwable error, String content) {
								super.onFailure(statusCode, error, content);
								// On failure the spinner is cleared and the form stays filled, so
								// the user can press save again.
								refreshMenuItem.setActionView(null);
								System.out
										.println("--failur code in new event submit: "
												+ statusCode);
								System.out
										.println("-content in new event submit: "
												+ content);
								System.out
										.println("--throable error in new event submit: "
												+ error);
								Toast.makeText(activity, "Something went wrong, please try again",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(String response) {
								refreshMenuItem.setActionView(null);
								System.out
										.println("--response in new event submit: "
												+ response);
								// The response is logged but not parsed; any reply the handler
								// treats as success resets the form and leaves the screen through
								// onBackPressed.
								onBackPressed();
							}
						});
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns true as soon as any network from getAllNetworkInfo reports CONNECTED. Returns false
	 * when the service or the array is null or when none is connected.
	 */
	public boolean isConnectedToInternet() {
		ConnectivityManager conMgr = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr != null) {
			NetworkInfo[] info = conMgr.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void setFromTo() {
		// Writes the chosen range into the From and To labels; onBackPressed puts the bare "From"
		// and "To" placeholders back.
		te1.setText("From: " + DATA.fromDate + " " + DATA.fromTime);
		te2.setText("To: " + DATA.toDate + " " + DATA.toTime);

	}

}
