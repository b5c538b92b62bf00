/*
 * Shows the contacts the logged-in user can chat with and opens a chat with the one tapped. Each
 * onResume refetches getFreshContacts when a network is connected, rewrites the Database copy,
 * rebuilds DATA.ClientOrAgentArray with a fixed Admin entry first and replaces the list adapter;
 * offline it reads the list from the Database. A tap copies the chosen entry into DATA's
 * selected-user fields, starts ChattActivity and finishes this screen. The action bar icon follows
 * CheckForUnreadMsg through a receiver built in onCreate and registered between onStart and
 * onStop.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miverix.chat.adapters.UsersAdapter;
import com.miverix.chat.database.Database;
import com.miverix.chat.models.UserModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersList extends SherlockFragmentActivity 
{
	Activity activity;
	ListView lvUsersList;
	UsersAdapter usersAdapter;
	SharedPreferences prefs;
	Database db;
	JSONObject jsonObject,adminObject,userInfoObject;
	JSONArray clientAgentArray;
	String status,msg;
	AsyncHttpClient client;
	ActionBar actionBar;
	CheckForUnreadMsg checkForUnreadMsg;
	private BroadcastReceiver broadcastReceiver;


	@Override
	public void onBackPressed() 
	{
		// The shared image state in DATA is cleared only when leaving by Back, not when a contact
		// is tapped.
		super.onBackPressed();
		DATA.imagePath="";
		DATA.isImageCaptured=false;
	}
	
	@Override
	  protected void onStart() 
	  {
	    super.onStart();
	    registerReceiver(broadcastReceiver,
	        new IntentFilter("com.miverix.chat"));
	  }
	 
	  @Override
	  protected void onStop() 
	  {
	    super.onStop();
	    // Must pair with the registerReceiver call in onStart; the receiver is built in onCreate,
	    // which runs before both.
	    unregisterReceiver(broadcastReceiver);
	  }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Runs on every return to the screen, so each resume sends a new request and each handled
		// response replaces the adapter.
		if (isConnectedToInternet())
		{

			RequestParams params = new RequestParams();
			params.put("user_id", prefs.getString("id", ""));
			System.out.println("--user_id in usersList onResume: " + prefs.getString("id", ""));

			try
			{
				client.get(DATA.mainUrl+"getFreshContacts", params, new AsyncHttpResponseHandler()
				{
					@Deprecated
					@Override
					public void onFailure(int statusCode, Throwable error, String content)
					{
						// A failed request is only logged; the list keeps whatever adapter it had,
						// which on the first resume is none.
						super.onFailure(statusCode, error, content);
						System.out.println("--failur code in getFreshContacts: " + statusCode);
						System.out.println("-content in getFreshContacts: " + content);
						System.out.println("--throable error getFreshContacts: " + error);
					}

					@Override
					public void onSuccess(String response)
					{
						System.out.println("--Response in usersList getFreshContacts: " + response);

						try {
							jsonObject = new JSONObject(response);
							status = jsonObject.getString("status");
							msg = jsonObject.getString("msg");

							if (status.equals("success"))
							{
								// Success path: deletUsers, then the fixed Admin row, then one row
								// per contact; DATA.ClientOrAgentArray gets a new list with the
								// same Admin entry first, so after this path list position 0 is
								// Admin and a contact at array index i sits at position i + 1.
								db.deletUsers(prefs.getString("id",""));
								db.insertUsers("0","Admin","","chatadmin","admin@chat.example","2","","0","Chat Admin","");
								DATA.ClientOrAgentArray = new ArrayList<UserModel>();
								UserModel adminUser = new UserModel();
								adminUser.id="0";
								adminUser.fName = "Admin";
								adminUser.lName= "";
								adminUser.userName="chatadmin";
								adminUser.email = "admin@chat.example";
								adminUser.mood="Chat Admin";
								adminUser.statusUser="2";
								adminUser.imgLink="";
								DATA.ClientOrAgentArray.add(adminUser);
								// statusUser "1" reads the response's "agent" array; any other
								// value reads "client", whose elements must also carry
								// payment_info.
								if(prefs.getString("statusUser","").equals("1"))
								{
									DATA.CLIENT_OR_AGENT = "agent";
								}
								else
								{
									DATA.CLIENT_OR_AGENT = "client";
								}
								// Fetched as text and parsed again, so the value must be JSON
								// array text or a JSONException ends the handler before the
								// adapter is set.
								String cleintOrAgent = jsonObject.getString(DATA.CLIENT_OR_AGENT);
								clientAgentArray = new JSONArray(cleintOrAgent);



								// With an empty array only the admin is stored, and the new adapter
								// shows the admin alone.
								if(clientAgentArray.length()!=0)
								{
									for(int i=0;i<clientAgentArray.length();i++)
									{
										UserModel user = new UserModel();
										user.id = clientAgentArray.getJSONObject(i).getString("id");
										user.fName = clientAgentArray.getJSONObject(i).getString("fname");
										user.lName = clientAgentArray.getJSONObject(i).getString("lname");
										user.userName = clientAgentArray.getJSONObject(i).getString("username");
										user.email = clientAgentArray.getJSONObject(i).getString("email");
										user.statusUser = clientAgentArray.getJSONObject(i).getString("status_user");
										user.imgLink = clientAgentArray.getJSONObject(i).getString("img_link");
										user.isLoggedIn = clientAgentArray.getJSONObject(i).getString("is_logged_in");
										user.mood = clientAgentArray.getJSONObject(i).getString("mood");
										if(DATA.CLIENT_OR_AGENT.equals("client"))
										{
											user.paymentInfo = clientAgentArray.getJSONObject(i).getString("payment_info");
										}

										// The object is added before its mood is edited; the list
										// holds that same object, so the quote-to-comma
										// replacement below also shows in DATA.ClientOrAgentArray,
										// for example "it's ok" becomes "it,s ok".
										DATA.ClientOrAgentArray.add(user);

										user.mood = user.mood.replace("'", ",");
										System.out.println("--is logged in: " + user.isLoggedIn);
										System.out.println("--client or agent username in login"
												+ user.userName);

										db.insertUsers(user.id,user.fName,user.lName,user.userName,
												user.email,user.statusUser,user.imgLink,"0",user.mood,user.paymentInfo);
									}
								}

								// A new adapter is built on every success; it takes only the
								// activity, while the click handler reads DATA.ClientOrAgentArray
								// by position.
								usersAdapter = new UsersAdapter(activity);
								lvUsersList.setAdapter(usersAdapter);







							} // end if status succes
							
									else // if status is fail
									{
										// Any status other than "success" leaves just the Admin
										// row and entry, so the screen shows Admin alone.
										db.deletUsers(prefs.getString("id", ""));
										db.insertUsers("0", "Admin", "","chatadmin", "admin@chat.example",
												"2", "", "0", "Chat Admin", "");
										DATA.ClientOrAgentArray = new ArrayList<UserModel>();

										UserModel adminUser = new UserModel();
										adminUser.id = "0";
										adminUser.fName = "Admin";
										adminUser.lName = "";
										adminUser.userName = "chatadmin";
										adminUser.email = "admin@chat.example";
										adminUser.mood = "Chat Admin";
										adminUser.statusUser = "2";
										adminUser.imgLink = "";
										DATA.ClientOrAgentArray.add(adminUser);


										usersAdapter = new UsersAdapter(activity);
										lvUsersList.setAdapter(usersAdapter);

									}
									
									

								}catch(JSONException e)
								{
									// Malformed JSON or a missing key lands here after part of the
									// work is done: rows already inserted stay,
									// DATA.ClientOrAgentArray holds the entries added so far, and
									// the adapter is not replaced.
									System.out.println("--Exception in login: " + e);
									e.printStackTrace();
								}


							}
						});

					} catch (Exception e)
					{
						System.out.println("--exception in login call: " + e);
					}
				} 
				else{
					
					// Offline, the list comes from the Database rows for this user id; if
					// getAllUsers returns null, no adapter is set and the list stays as it was.
					DATA.ClientOrAgentArray = db.getAllUsers(prefs.getString("id", ""));

					if(DATA.ClientOrAgentArray!=null)
					{
						usersAdapter = new UsersAdapter(activity);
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
		db = new Database(activity);
		prefs = getSharedPreferences("clothingPrefs", MODE_PRIVATE);
		client = new AsyncHttpClient();
		checkForUnreadMsg = new CheckForUnreadMsg(activity);
		
		

	    actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        
        ColorDrawable dr = new ColorDrawable(Color.parseColor("#505050"));
        actionBar.setBackgroundDrawable(dr);
        if(checkForUnreadMsg.checkForUnreadMsgs())
        {
        	actionBar.setIcon(R.drawable.ic_launcher_red);
        }
        else
        {
        	actionBar.setIcon(R.drawable.ic_launcher);
        }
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
		
        
		
		lvUsersList = (ListView) findViewById(R.id.lvUsersList);
		
		// With DATA.isFromNewEvent set the list allows several checked rows, though a tap still
		// opens a chat at once.
		if(DATA.isFromNewEvent)
		{
			lvUsersList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}

		lvUsersList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> AdapterView, View view, int position,long id)
			{
				
				// The position indexes DATA.ClientOrAgentArray directly, so the adapter must show
				// that list in the same order; with two fetched contacts, position 0 opens Admin
				// with id "0" and position 1 opens the first contact.
				DATA.selectedUserId = DATA.ClientOrAgentArray.get(position).id;
				DATA.selectedUserFname = DATA.ClientOrAgentArray.get(position).fName;
				DATA.selectedUserLname = DATA.ClientOrAgentArray.get(position).lName;
				DATA.selectedUserImgLink = DATA.ClientOrAgentArray.get(position).imgLink; 
				DATA.isFromSelectContact = false;
				
				Intent intent = new Intent(activity,ChattActivity.class);
				startActivity(intent);
				finish();
				
			} 
		});
			
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// change menu based on logged in user
		if(prefs.getString("statusUser","").equals("0"))
		{
			getSupportMenuInflater().inflate(R.menu.create_client_actions, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean isSelected = true;
		switch(item.getItemId())
		{
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			isSelected = true;
			break;
			
		default:
			// action_addClient opens CreateNewAgent and the item still goes to super, whose result
			// is returned.
			if(item.getItemId()==R.id.action_addClient)
			{
				Intent intent = new Intent(this, CreateNewAgent.class);
				startActivity(intent);
			}
			
			isSelected = super.onOptionsItemSelected(item);
			break;
		}
		return isSelected;
	}// end onOptionsItemSelected()


	/**
	 * Same check as in RefreshContacts: true once any network reports CONNECTED, false if the
	 * service or its list is null or none is connected.
	 */
	public boolean isConnectedToInternet()
	{
		ConnectivityManager connectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

		}
		return false;
	}

}// end class
