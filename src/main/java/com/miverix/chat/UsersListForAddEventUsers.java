/*
 * Shows the user's contacts as a multi-select list and invites the chosen ones to the event held
 * in DATA.selectedEventID. On every resume with a network, onResume asks the server's
 * "getFreshContacts" for contacts of the stored user id, rebuilds the shared
 * DATA.allClientsToAssign list and attaches a fresh CreateAgentUsersAdapter. The confirm menu item
 * joins the ids of entries whose status is "1" with underscores into DATA.selectedUserIDS and
 * calls submitEventEdit, which sends them to "inviteClientsForEvent" and returns to Events on
 * success. onCreate must run first, because it creates the HTTP client, preferences, progress
 * dialog, receiver and list view that the later callbacks use. A broadcast receiver, live between
 * onStart and onStop, swaps the action bar icon according to whether unread messages exist.
 */
package com.miverix.chat;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.miverix.chat.adapters.CreateAgentUsersAdapter;
import com.miverix.chat.database.Database;
import com.miverix.chat.models.UserModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersListForAddEventUsers extends SherlockFragmentActivity
{
	Activity activity;
	CheckForUnreadMsg checkForUnreadMsg;
	ActionBar ab;
	CreateAgentUsersAdapter usersAdapter;
	JSONObject userInfoObject;
	ProgressDialog pd;
	
	
	SharedPreferences prefs;
	
	AsyncHttpClient client;
	AsyncHttpClient client1;
	JSONObject jsonObject;
	/**
	 * Shared by the response handlers of both requests and overwritten by whichever response is
	 * parsed last.
	 */
	String status;
	String msg;
	
	ListView lvUsersList;
	private boolean isSelected;
	JSONArray clientAgentArray;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Reused buffer for the underscore-joined id string; it is cleared at the start of each
	 * confirm.
	 */
	StringBuilder s;
	
	Database db;
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Registered here and unregistered in onStop, so the icon only updates while the screen is
		// visible; the two calls must stay paired, because Android throws IllegalArgumentException
		// when an unregistered receiver is unregistered.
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
		
		// With no connected network, no request is made and the list keeps its previous adapter,
		// if any.
		if(isConnectedToInternet())
		{

			RequestParams params=new RequestParams();	
			params.put("user_id", prefs.getString("id", ""));
			try
			{
				// The call returns at once; the list is filled only later, when onSuccess receives
				// the body.
				client.get(DATA.mainUrl+"getFreshContacts",params, new AsyncHttpResponseHandler()
				{
					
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
							jsonObject=new JSONObject(response);
							// getString throws if "status" or "msg" is missing; the catch below
							// then skips all list updates, even for a successful status.
							status=jsonObject.getString("status");
							msg=jsonObject.getString("msg");
							
							if(status.equals("success"))
							{
								
								 String clientOrAgent=jsonObject.getString("client");
								 clientAgentArray=new JSONArray(clientOrAgent);
								 // The shared list is cleared before parsing. An empty "client"
								 // array leaves it empty, and the adapter then shows no rows.
								 DATA.allClientsToAssign=new ArrayList<>();
								 

								
								 if(clientAgentArray.length()!=0)
								 {
									 for(int i=0;i<clientAgentArray.length();i++)
									 {
										 UserModel temp1=new UserModel();
										 // Every entry needs "id", "fname" and "lname"; a missing
										 // key throws mid-loop, leaving the list partly filled and
										 // no new adapter set.
										 temp1.id=clientAgentArray.getJSONObject(i).getString("id");
										 temp1.fName=clientAgentArray.getJSONObject(i).getString("fname");
										 temp1.lName=clientAgentArray.getJSONObject(i).getString("lname");
										 
										 DATA.allClientsToAssign.add(temp1);
									 }
								 }
								 // The adapter is given only the activity, so the shared list has
								 // to be complete before it is built.
								 usersAdapter=new CreateAgentUsersAdapter(activity);
								 lvUsersList.setAdapter(usersAdapter);
				
							}
							else
							{
								// Any status other than "success" shows the server's own message
								// text.
								Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
							}
							
						} catch (JSONException e)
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
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_found);
		
		activity=this;
		s=new StringBuilder(200);
		
		db=new Database(activity);
		checkForUnreadMsg=new CheckForUnreadMsg(activity);
		
		pd=new ProgressDialog(activity);
		// Shown after submitEventEdit starts its request and dismissed in either of that request's
		// callbacks.
		pd.setMessage("Updating Event...");
		pd.setCanceledOnTouchOutside(false);
		
		prefs=getSharedPreferences("clothingPrefs", MODE_PRIVATE);
		
		client=new AsyncHttpClient();
		client1=new AsyncHttpClient();
		
		
		
		ab=getSupportActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#505050")); 
		ab.setBackgroundDrawable(colorDrawable);
	
		
		// Red icon when unread messages exist, the normal icon otherwise; the receiver below
		// repeats this check on each broadcast.
		if(checkForUnreadMsg.checkForUnreadMsgs())
		{
			ab.setIcon(R.drawable.ic_launcher_red);
		}
		else
		{
			ab.setIcon(R.drawable.ic_launcher);
		}
		
		// Runs for each broadcast with the action "com.miverix.chat" while the screen is started.
		broadcastReceiver=new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if(checkForUnreadMsg.checkForUnreadMsgs())
				{
					ab.setIcon(R.drawable.ic_launcher_red);
				}
				else
				{
					ab.setIcon(R.drawable.ic_launcher);
				}
			}
			
		};
		
		
		lvUsersList=(ListView)findViewById(R.id.lvUsersList);
		lvUsersList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.select_users_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId()==android.R.id.home)
		{
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		else if(item.getItemId()==R.id.action_select_user)
		{
			 // Null before any contact list has been loaded, in which case the confirm item does
			 // nothing.
			 if(DATA.allClientsToAssign!=null)
			 {
				 // Each confirm collects the ids afresh.
				 s.setLength(0);
				 DATA.numberOfUsersSelected = 0;
				 for(int i=0;i<DATA.allClientsToAssign.size();i++)
				 {
					 // Only entries whose status field is exactly "1" count as chosen.
					 if(DATA.allClientsToAssign.get(i).status.equals("1"))
					 {
						 DATA.numberOfUsersSelected++;
						 s.append(DATA.allClientsToAssign.get(i).id);
						 s.append("_");
					 }
				 }
				 // An empty buffer means no entry was chosen, so no request is sent.
				 if(s.toString().length()!=0)
				 {
					 DATA.selectedUserIDS=s.toString();
					 
					 // Drops the trailing separator: chosen ids 4 and 9 build "4_9_", which
					 // becomes "4_9".
					 DATA.selectedUserIDS=DATA.selectedUserIDS.substring(0, DATA.selectedUserIDS.length()-1);
					 
					 submitEventEdit();
					 pd.show();
				 }
				 else
				 {
					 Toast.makeText(activity, "No user selected", Toast.LENGTH_SHORT).show();
				 }
			 }
		}
		
		
		// The confirm branch falls through to the superclass result instead of returning true.
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Returns true as soon as any network reports CONNECTED; returns false if the manager or its
	 * network array is null.
	 */
	public boolean isConnectedToInternet()
	{
		//this is to check if internet connection is available or not
		boolean connected = false;
		ConnectivityManager connec = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connec != null)
		{
			NetworkInfo[] netInfo = connec.getAllNetworkInfo();
			if (netInfo != null)
			{
				for (int i = 0; i < netInfo.length; i++)
				{
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
					{
						connected = true;
						return connected;
					}
				}
			}
		}
		return connected;
	}
	
	private void submitEventEdit()
	{
		try
		{
			String stats;
			
			// A DATA.selectedUserFromEvent of "0" sends status "admin"; any other value sends
			// "agent".
			if(DATA.selectedUserFromEvent.equals("0"))
			{
				stats = "admin";
			}
			else
			{
				stats = "agent";
			}
			
			RequestParams params=new RequestParams();	
			params.put("user_from", prefs.getString("id", ""));
			params.put("event_id", DATA.selectedEventID);
			// Underscore-joined ids prepared by the confirm handler, for example "4_9".
			params.put("user_to", DATA.selectedUserIDS);
			params.put("status",stats);
			
			
			
			client.get(DATA.mainUrl+"inviteClientsForEvent",params, new AsyncHttpResponseHandler()
			{
				
				@Override
				public void onFailure(int statusCode, Throwable error, String content)
				{
					super.onFailure(statusCode, error, content);
					// The dialog is closed on failure as well, but nothing is shown to the user
					// besides the logs.
					pd.dismiss();
					System.out.println("--failur code in getFreshContacts: "+statusCode);
					System.out.println("-content in getFreshContacts: "+content);
					System.out.println("--throable error getFreshContacts: "+error);
				}
				 
				
				@Override
				public void onSuccess(String response)
				{
					System.out.println("--Response in usersList getFreshContacts: "+response);
					pd.dismiss();
					try
					{
						jsonObject=new JSONObject(response);
						status=jsonObject.getString("status");
						msg=jsonObject.getString("msg");
						
						if(status.equals("success"))
						{
								Toast.makeText(activity, "New users asigned to event.", Toast.LENGTH_SHORT).show();
								
								Intent i=new Intent(activity, Events.class);
								// CLEAR_TOP closes any activities above an existing Events
								// instance, and finish removes this screen as well.
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
						}
						else
						{
							Toast.makeText(activity, "something went wrong, please try again.", Toast.LENGTH_SHORT).show();
						}
						
						
					} catch (JSONException e)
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
	
	private void filterClients()
	{
		
		DATA.allEventUsers=db.getAllEventUsers(DATA.selectedEventID);
		
		int eventUsersSize=DATA.allEventUsers.size();
		int allCLientsSize=DATA.allClientsToAssign.size();
		
		int sizeToCompare;
		
		if(eventUsersSize>allCLientsSize)
		{
			sizeToCompare=eventUsersSize;
		}
		else
		{
			sizeToCompare=allCLientsSize;
		}
		
		
		if(DATA.allEventUsers!=null)
		{
			for(int k=0;k<sizeToCompare-1;k++)
			{
				System.out.println("--in filter arrlist loop: "+k);
				 
				if(!DATA.allClientsToAssign.get(k).id.equals(DATA.allEventUsers.get(k).id))
				{
					System.out.println("--in filter arrlist if: "+k);
					DATA.allClientsToAssign.remove(k);
				}
			}
			
		}
		
	
		
	}
}
