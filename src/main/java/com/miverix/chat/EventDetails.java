/*
 * Shows one event chosen earlier: its name, its details, its start and end split into date and
 * time, and an adapter of its users, all read from the shared DATA fields that are set before this
 * activity starts. The action bar icon reflects unread messages when the activity is created and
 * again on each "com.miverix.chat" broadcast. The receiver for that broadcast is built in
 * onCreate, registered in onStart and removed in onStop. The "statusUser" preference chooses the
 * caption text and, through agentOrClient set in onResume, whether the edit action appears.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miverix.chat.adapters.EventUsersAdapter;

public class EventDetails extends SherlockFragmentActivity{
	Activity activity;
	TextView tvEventDetailsName, tvEventDetailsDetails, tvEventDetailsFromDate, tvEventDetailsFromTime, tvEventDetailsToDate,
	tvEventDetailsToTime, tvEventDetailCap;
	EventUsersAdapter usersAdapter;
	ListView lvEventDetailsUsers;
	ScrollView parentScrollView;
	SharedPreferences prefs;
	/**
	 * Filled in onResume and read by onCreateOptionsMenu; it stays null until onResume has run.
	 */
	String agentOrClient;
	ActionBar ab;
	CheckForUnreadMsg checkForUnreadMsg;
	private BroadcastReceiver broadcastReceiver;
	
	@Override
	protected void onStart() {
		super.onStart();
		// Depends on onCreate having already built broadcastReceiver; paired with the unregister
		// in onStop, so icon updates arrive only while the activity is started.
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
		agentOrClient = prefs.getString("statusUser", "");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_event_details);
		
		activity=this;
		prefs=getSharedPreferences("clothingPrefs",MODE_PRIVATE);
		checkForUnreadMsg = new CheckForUnreadMsg(activity);
		
		ab = getSupportActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#505050"));
		ab.setBackgroundDrawable(colorDrawable);
		
		if(checkForUnreadMsg.checkForUnreadMsgs())
			ab.setIcon(R.drawable.ic_launcher_red);
		else ab.setIcon(R.drawable.ic_launcher);
		
		broadcastReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context arg0, Intent intent) {
				if(checkForUnreadMsg.checkForUnreadMsgs())
					ab.setIcon(R.drawable.ic_launcher_red);
				else ab.setIcon(R.drawable.ic_launcher);
			}
			
		};
		Typeface ubuntoBold = Typeface.createFromAsset(getAssets(), "fonts/ubunto_medium.ttf");
		Typeface ubuntoRegular = Typeface.createFromAsset(getAssets(), "fonts/ubunto_regular.ttf");
		
		parentScrollView=(ScrollView)findViewById(R.id.parentScrollView);
		tvEventDetailsName=(TextView)findViewById(R.id.tvEventDetailsName);
		tvEventDetailsDetails=(TextView)findViewById(R.id.tvEventDetailsDetails);
		tvEventDetailsFromDate=(TextView)findViewById(R.id.tvEventDetailsFromDate);
		tvEventDetailsFromTime=(TextView)findViewById(R.id.tvEventDetailsFromTime);
		tvEventDetailsToDate=(TextView)findViewById(R.id.tvEventDetailsToDate);
		tvEventDetailsToTime=(TextView)findViewById(R.id.tvEventDetailsToTime);
		tvEventDetailCap=(TextView)findViewById(R.id.tvEventDetailCap);
		
		tvEventDetailsName.setTypeface(ubuntoBold);
		tvEventDetailsDetails.setTypeface(ubuntoRegular);
		tvEventDetailsFromDate.setTypeface(ubuntoRegular);
		tvEventDetailsFromTime.setTypeface(ubuntoRegular);
		tvEventDetailsToDate.setTypeface(ubuntoRegular);
		tvEventDetailsToTime.setTypeface(ubuntoRegular);
		tvEventDetailCap.setTypeface(ubuntoBold);
		
		// Value "1" gives the creator caption; any other value, including a missing one (default
		// empty string), gives the invited-users caption.
		if(prefs.getString("statusUser", "").equals("1"))tvEventDetailCap.setText("Event Created By");
		else tvEventDetailCap.setText("Users Invited");
		
		lvEventDetailsUsers=(ListView)findViewById(R.id.lvEventDetailsUsers);
		
		// DATA.selectedEventIntex must index a valid entry of DATA.allEvents; Events sets it on
		// item click before starting this activity.
		tvEventDetailsName.setText(DATA.allEvents.get(DATA.selectedEventIntex).eventName);
		tvEventDetailsDetails.setText(DATA.allEvents.get(DATA.selectedEventIntex).eventDetails);
		
		
		// The value is split on spaces, with piece 0 shown as the date and piece 1 as the time, so
		// "D T" gives "D" and "T"; a value without a space makes sp1[1] throw.
		String[] sp1=(DATA.allEvents.get(DATA.selectedEventIntex).startDateTime).split(" ");
		tvEventDetailsFromDate.setText(sp1[0]);
		tvEventDetailsFromTime.setText(sp1[1]);
		
		String[] sp2=(DATA.allEvents.get(DATA.selectedEventIntex).endDAteTime).split(" ");
		tvEventDetailsToDate.setText(sp2[0]);
		tvEventDetailsToTime.setText(sp2[1]);
		
		// With no event users the list gets no adapter and stays empty.
		if(DATA.allEventUsers!=null){
			usersAdapter=new EventUsersAdapter(activity);
			lvEventDetailsUsers.setAdapter(usersAdapter);
		}
		
		//TO AVOID THE SCREEN FROM NOT GETTING SCROLLED IF TOUCH IS ON LIST VIEW
		parentScrollView.setOnTouchListener(new View.OnTouchListener() {
			// Touching outside the list lets the scroll view intercept gestures again; returning
			// false leaves normal touch handling in place.
			public boolean onTouch(View v, MotionEvent event) {
				findViewById(R.id.lvEventDetailsUsers).getParent()
						.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		lvEventDetailsUsers.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the list asks its parent chain not to intercept, so the list scrolls
				// its own rows instead of the outer scroll view moving.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.event_details_actions, menu);
		MenuItem item=menu.findItem(R.id.action_edit_event);
		
		// Value "1" hides the edit action.
		if(agentOrClient.equals("1"))
			item.setVisible(false);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bool=true;
    	if(item.getItemId()==android.R.id.home){
    		NavUtils.navigateUpFromSameTask(this);
    	}else{
			// Editing opens the user picker and finishes this screen, removing it from the back
			// stack; the super result is still returned.
			if(item.getItemId()==R.id.action_edit_event){
				Intent i = new Intent(activity, UsersListForAddEventUsers.class);
				startActivity(i);
				finish();
			}
			bool=super.onOptionsItemSelected(item);
    	}
		return bool;
	}
	
}
