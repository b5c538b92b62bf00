/*
 * Shows the settings screen: three list entries that each open another activity, under an action
 * bar whose icon turns red while CheckForUnreadMsg reports unread messages. onCreate builds the
 * receiver that rechecks the icon, onStart registers it and onStop unregisters it, so the icon
 * only reacts to broadcasts while the screen is visible. onResume clears the shared image state in
 * DATA each time the screen comes back.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class Settings extends SherlockFragmentActivity
{ 
	TextView text1;
	ListView lvSettingsMain;
	ArrayAdapter<String> settingsAdapter;
	Activity activity;
	ActionBar actionBar;
	SharedPreferences prefs;
	CheckForUnreadMsg checkForUnreadMsg;
	private BroadcastReceiver broadcastReceiver;
	
	/**
	 * Both lists hold the same three entries in the same order, and selectItem maps positions 0, 1
	 * and 2 to screens on that basis.
	 */
	String[] listItemsAgent = {"Edit Profile","Update Status","Change Password"};
	String[] listItemsClient = {"Edit Profile","Update Status","Change Password"};
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Clearing DATA.imagePath and DATA.isImageCaptured here means an image chosen on another
		// screen is forgotten on every return to this one.
		DATA.imagePath="";
		DATA.isImageCaptured=false;
	}
	
	
	@Override
	  protected void onStart() 
	  {
	    super.onStart();
	    // broadcastReceiver is created in onCreate, which the activity lifecycle runs before
	    // onStart, so it is set by the time it is registered here.
	    registerReceiver(broadcastReceiver,
	        new IntentFilter("com.miverix.chat"));
	  }
	 
	  @Override
	  protected void onStop() 
	  {
	    super.onStop();
	    // Must mirror the registration in onStart, since unregistering a receiver that is not
	    // registered throws IllegalArgumentException.
	    unregisterReceiver(broadcastReceiver);
	  }
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_settings);
		activity = this;
		prefs = getSharedPreferences("clothingPrefs", MODE_PRIVATE);
		checkForUnreadMsg = new CheckForUnreadMsg(activity);
		
		Typeface.createFromAsset(getAssets(), "fonts/ubunto_regular.ttf");

    	actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        
        ColorDrawable dr = new ColorDrawable(Color.parseColor("#505050"));
        actionBar.setBackgroundDrawable(dr);
        // The icon is checked once here and after that only when the broadcast arrives.
        if(checkForUnreadMsg.checkForUnreadMsgs())
        {
        	actionBar.setIcon(R.drawable.ic_launcher_red);
        }
        else
        {
        	actionBar.setIcon(R.drawable.ic_launcher);
        }
        
        // Any broadcast with action "com.miverix.chat" triggers a fresh unread check. The intent's
        // contents are not read.
        broadcastReceiver = new BroadcastReceiver() 
      	  {
      		  @Override
      		  public void onReceive(Context context, Intent intent) 
      		  {
      			  if(checkForUnreadMsg.checkForUnreadMsgs())
      		      {
      			  actionBar.setIcon(R.drawable.ic_launcher_red);
      		      }
      		      else
      		      {
      			  actionBar.setIcon(R.drawable.ic_launcher);
      		      }
      	  }
      	  };
		
		lvSettingsMain = (ListView) findViewById(R.id.lvSettingsMain);
		
		// A statusUser of "1" gets listItemsClient and any other value gets listItemsAgent.
		if (prefs.getString("statusUser","").equals("1"))
		{
			settingsAdapter = new ArrayAdapter<String>(activity,R.layout.lay_simple_list_item, listItemsClient);
			lvSettingsMain.setAdapter(settingsAdapter);
		}
		else
		{
			settingsAdapter = new ArrayAdapter<String>(activity,R.layout.lay_simple_list_item, listItemsAgent);
			lvSettingsMain.setAdapter(settingsAdapter);
		}

		lvSettingsMain.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> AdapterView, View view, int position,long id) 
			{
				selectItem(position);	
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean isSelected = true;
		switch(item.getItemId())
		{
		case android.R.id.home:
			// Up navigation goes to the parent activity declared for this one, within the same
			// task.
			NavUtils.navigateUpFromSameTask(this);
			isSelected = true;
			break;
		default:
			isSelected =  super.onOptionsItemSelected(item);
			break;
		}
		return isSelected;
	}
	
	/**
	 * Positions outside 0 to 2 fall through the switch and start nothing.
	 */
	private void selectItem(int position) 
	{
		
		Intent startIntent;

		switch (position) 
		{

		case 0:
			startIntent = new Intent(activity,UpdateProfile.class);
			startActivity(startIntent);
			break;

		case 1:
			startIntent = new Intent(activity,ChangeStatus.class);
			startActivity(startIntent);
			break;
			
		case 2:
			startIntent = new Intent(activity,ChangePassword.class);
			startActivity(startIntent);
			break;

		}
	}
}
