/*
 * Shows the contact list for picking people for an event, then turns the marked rows into one
 * underscore-joined id string. On each resume it fetches contacts from the server if any network
 * is connected. It rebuilds both the local database rows and the static DATA.ClientOrAgentArray,
 * with a fixed Admin entry first, and attaches a fresh UsersAdapterForEvents. Offline, it reads
 * the list back from the database instead. The action-bar icon shows the unread-message state,
 * checked in onCreate and again on each "com.miverix.chat" broadcast while the activity is
 * started.
 */
package com.miverix.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miverix.chat.adapters.UsersAdapterForEvents;
import com.miverix.chat.database.Database;
import com.miverix.chat.models.UserModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersListForEvents extends SherlockFragmentActivity
{
	Activity activity;
	Database db;
	ListView lvUsersList;
	JSONArray clientAgentArray;
	JSONObject jsonObject;
	String status, msg;
	AsyncHttpClient client;
	SharedPreferences prefs;
	private BroadcastReceiver broadcastReceiver;
	CheckForUnreadMsg checkForUnreadMsg;
	ActionBar ab;
	JSONObject userInfoObject;
	UsersAdapterForEvents usersAdapter;
	/**
	 * Collects chosen ids as "id_" pieces each time the select action runs; created once in
	 * onCreate.
	 */
	StringBuilder selectedIds;
	private boolean isSelected;
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Registering in onStart and unregistering in onStop keeps the calls paired; the receiver
		// exists by now because onCreate always runs first.
		registerReceiver(broadcastReceiver, new IntentFilter("com.miverix.chat"));
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		unregisterReceiver(broadcastReceiver);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Online, the list is replaced from the server response; otherwise the rows stored for the
		// current user id are shown.
		if (isConnectedToInternet())
		{
			RequestParams params = new RequestParams();
			// The current user id comes from the "clothingPrefs" file, falling back to an empty
			// string when absent.
			params.put("user_id", prefs.getString("id",""));
			System.out.println("--user_id in usersList onResume: "+prefs.getString("id",""));

			try
			{
				// The request is asynchronous, so the adapter is only replaced when a response
				// arrives; a failure just logs and leaves the current list in place.
				client.get(DATA.mainUrl+"getFreshContacts",params, new AsyncHttpResponseHandler()
				{
					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(int statusCode, Throwable error, String content)
					{
						super.onFailure(statusCode, error, content);
									
						System.out.println("--failur code in getFreshContacts: "+statusCode);
						System.out.println("-content in getFreshContacts: "+content);
						System.out.println("--throable error getFreshContacts: "+error);
					}
					@Override
					public void onSuccess(String response)
					{
						System.out.println("--Response in usersList getFreshContacts: "+response);
						try
						{
							jsonObject = new JSONObject(response);
							// A missing "status" or "msg" key throws JSONException, caught below,
							// so neither the database nor the list is touched in that case.
							status = jsonObject.getString("status");
							msg = jsonObject.getString("msg");
							
							if (status.equals("success"))
							{
								// Deleting this user's rows before inserting keeps repeated
								// resumes from piling up duplicates; the Admin row with id "0"
								// goes in first, matching the first in-memory entry built next.
								db.deletUsers(prefs.getString("id", ""));
								db.insertUsers("0", "Admin", "", "chatadmin",
										"admin@chat.example", "2", "", "0", "Chat Admin", "");
								DATA.ClientOrAgentArray = new ArrayList<UserModel>();
								UserModel temp2 = new UserModel();
								temp2.id = "0";
								temp2.fName = "Admin";
								temp2.lName = "";
								temp2.userName = "chatadmin";
								temp2.email = "admin@chat.example";
								temp2.mood = "Chat Admin";
								temp2.statusUser = "2";
								temp2.imgLink = "";
								
								DATA.ClientOrAgentArray.add(temp2);
								 // A stored statusUser of "1" makes the response's "agent" array
								 // the source; any other value, including empty, picks "client".
								 // The same choice decides whether payment_info is read per entry.
								 if (prefs.getString("statusUser", "").equals("1"))
								 {
									 DATA.CLIENT_OR_AGENT = "agent";
								 }
								 else
								 {
									 DATA.CLIENT_OR_AGENT = "client";
								 }
								 // The value is read as a string and reparsed, so the key must
								 // hold an array or its text form, else JSONException.
								 String clientOrAgent = jsonObject.getString(DATA.CLIENT_OR_AGENT);
								 clientAgentArray = new JSONArray(clientOrAgent);
								 // With an empty array the new adapter shows only the Admin entry.
								 if (clientAgentArray.length() != 0)
								 {
									 for (int i = 0; i < clientAgentArray.length(); i++)
									 {
										 UserModel temp1 = new UserModel();
										 temp1.id = clientAgentArray.getJSONObject(i).getString("id");
										 temp1.fName = clientAgentArray.getJSONObject(i).getString("fname");
										 temp1.lName = clientAgentArray.getJSONObject(i).getString("lname");
										 temp1.userName = clientAgentArray.getJSONObject(i).getString("username");
										 temp1.email = clientAgentArray.getJSONObject(i).getString("email");
										 temp1.statusUser = clientAgentArray.getJSONObject(i).getString("status_user");
										 temp1.imgLink = clientAgentArray.getJSONObject(i).getString("img_link");
										 temp1.isLoggedIn = clientAgentArray.getJSONObject(i).getString("is_logged_in");
										 temp1.mood = clientAgentArray.getJSONObject(i).getString("mood");
										 if (DATA.CLIENT_OR_AGENT.equals("client"))
										 {
											 // Only client entries carry payment_info; for agents
											 // the model's own default is passed on to
											 // insertUsers.
											 temp1.paymentInfo = clientAgentArray.getJSONObject(i).getString("payment_info");
										 }
										 DATA.ClientOrAgentArray.add(temp1);
										 // The same object is already in the list, so the
										 // replacement reaches both the list entry and the
										 // database row: mood "it's ok" is stored as "it,s ok".
										 temp1.mood = temp1.mood.replace("'", ",");
										 System.out.println("--client or agent username in login"+temp1.userName);
										 db.insertUsers(temp1.id, temp1.fName,
												 temp1.lName, temp1.userName,
												 temp1.email, temp1.statusUser, temp1.imgLink,
												 temp1.isLoggedIn, temp1.mood, temp1.paymentInfo);
									 }
								 }
								 // A new adapter is built after the list is complete, so the view
								 // picks up the rebuilt data.
								 usersAdapter = new UsersAdapterForEvents(activity);
								 lvUsersList.setAdapter(usersAdapter);
							}
							else
							{
								// On a non-success status the same reset runs, but only the Admin
								// entry remains in the list and the database.
								db.deletUsers(prefs.getString("id", ""));
								db.insertUsers("0", "Admin", "", "chatadmin",
										"admin@chat.example", "2", "", "0", "Chat Admin", "");
								DATA.ClientOrAgentArray = new ArrayList<UserModel>();
								UserModel temp2 = new UserModel();
								temp2.id = "0";
								temp2.fName = "Admin";
								temp2.lName = "";
								temp2.userName = "chatadmin";
								temp2.email = "admin@chat.example";
								temp2.mood = "Chat Admin";
								temp2.statusUser = "2";
								temp2.imgLink = "";
								
								DATA.ClientOrAgentArray.add(temp2);
								usersAdapter = new UsersAdapterForEvents(activity);
								lvUsersList.setAdapter(usersAdapter);
							}
						}
						catch (JSONException e)
						{
							System.out.println("--Exception in login: "+e);
							e.printStackTrace();
						}
					}
				});
			}
			catch (Exception e)
			{
				System.out.println("--exception in login call: "+e);
			}
		}
		else
		{
			// If getAllUsers gives null, no adapter is set and the list keeps what it showed
			// before.
			DATA.ClientOrAgentArray = db.getAllUsers(prefs.getString("id", ""));
			if (DATA.ClientOrAgentArray != null)
			{
				usersAdapter = new UsersAdapterForEvents(activity);
				lvUsersList.setAdapter(usersAdapter);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_found);
		
		activity = this;
		selectedIds = new StringBuilder(200);
		db = new Database(activity);
		checkForUnreadMsg = new CheckForUnreadMsg(activity);
		prefs = getSharedPreferences("clothingPrefs", MODE_PRIVATE);
		client = new AsyncHttpClient();
		
		ab = getSupportActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(
				Color.parseColor("#505050"));
		ab.setBackgroundDrawable(colorDrawable);
		// A red launcher icon marks unread messages; the broadcast receiver below repeats this
		// check whenever notified.
		if (checkForUnreadMsg.checkForUnreadMsgs())
		{
			
			ab.setIcon(R.drawable.ic_launcher_red);
		}
		else
		{
			ab.setIcon(R.drawable.ic_launcher);
		}
		
		broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (checkForUnreadMsg.checkForUnreadMsgs())
				{
					
					ab.setIcon(R.drawable.ic_launcher_red);
				}
				else
				{
					ab.setIcon(R.drawable.ic_launcher);
				}
			}
		};
		
		lvUsersList = (ListView)findViewById(R.id.lvUsersList);
		// Multiple selection is enabled only when the caller set DATA.isFromNewEvent before
		// opening this screen.
		if (DATA.isFromNewEvent)
		{
			lvUsersList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.select_users_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		else if (item.getItemId() == R.id.action_select_user)
		{
			// Each model whose status is "1" counts as chosen: ids 5 and 9 build "5_9_", trimmed
			// to "5_9" below.
			if (DATA.ClientOrAgentArray != null)
			{
				for (int i = 0; i < DATA.ClientOrAgentArray.size(); i++)
				{
					if (DATA.ClientOrAgentArray.get(i).status.equals("1"))
					{
						// The counter is only incremented here, so it adds to whatever DATA
						// already held.
						DATA.numberOfUsersSelected++;
						selectedIds.append(DATA.ClientOrAgentArray.get(i).id);
						selectedIds.append("_");
					}
				}
				// A non-empty builder means at least one id was appended, which also makes the
				// one-character trim below safe.
				if (selectedIds.toString().length() != 0)
				{
					DATA.isUserSelected = true;
					DATA.isFromNewEvent = false;
					DATA.selectedUserIDS = selectedIds.toString();
					// drop the trailing separator
					DATA.selectedUserIDS = DATA.selectedUserIDS.substring(0,DATA.selectedUserIDS.length() -1);
				}
				else
				{
					Toast.makeText(activity, "No user selected", Toast.LENGTH_SHORT).show();
					DATA.isUserSelected = false;
				}
				// The screen closes whether or not anything was chosen; if the shared list is
				// null, nothing happens and the item falls through to the superclass.
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returns true as soon as any reported network is CONNECTED; a missing ConnectivityManager or
	 * a null network array gives false.
	 */
	public boolean isConnectedToInternet()
	{
		ConnectivityManager connectivity = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The flag is cleared after the back handling, so a back exit leaves DATA.isUserSelected
		// false, just as when no user was selected.
		DATA.isUserSelected = false;
	}
}
