/*
 * Lets the user choose agents for a new agent record and hands the choice back through shared DATA
 * fields, not through an activity result. On each resume with a network, onResume fetches
 * "getAllAgents", fills DATA.allClientsToAssign and attaches a new CreateAgentUsersAdapter to the
 * multi-choice list. The confirm item joins the ids of selected entries with underscores into
 * DATA.selectedUserIDS, sets DATA.isUserSelectedForNewAgent and closes the screen. Pressing back
 * clears that flag instead. The same unread-message receiver as on other screens updates the
 * action bar icon while the screen is started.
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
import com.miverix.chat.adapters.CreateAgentUsersAdapter;
import com.miverix.chat.models.UserModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersListForCreateAgent extends SherlockFragmentActivity
{
	Activity activity;

	ActionBar ab;
	CreateAgentUsersAdapter usersAdapter;
	JSONObject userInfoObject;

	CheckForUnreadMsg checkForUnreadMsg;
	
	
	SharedPreferences prefs;
	
	AsyncHttpClient client;

	JSONObject jsonObject;
	String status;
	String msg;
	
	ListView lvUsersList;
	private boolean isSelected;
	JSONArray clientAgentArray;
	private BroadcastReceiver broadcastReceiver;
	StringBuilder s;
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Paired with unregisterReceiver in onStop; the receiver must be registered before it can
		// be unregistered.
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
		
		// No request is made when offline, so the list stays as it was.
		if(isConnectedToInternet())
		{
			try
			{
				// Unlike the contact request, this one sends no user id, so every agent the server
				// knows about is listed.
				client.get(DATA.mainUrl+"getAllAgents",new AsyncHttpResponseHandler()
				{
					
					@Override
					public void onFailure(int statusCode, Throwable error, String content)
					{
						super.onFailure(statusCode, error, content);
						System.out.println("--failur code in getFreshContacts: "+statusCode);
						System.out.println("-content in getFreshContacts: "+content);
						System.out.println("--throable error getFreshContacts: "+error);
						// Unlike the event screen, a failed request also tells the user to retry.
						Toast.makeText(activity, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
					}
					
					
					@Override
					public void onSuccess(String response)
					{
						System.out.println("--Response in usersList getFreshContacts: "+response);
						try
						{
							jsonObject=new JSONObject(response);
							status=jsonObject.getString("status");
							msg=jsonObject.getString("msg");
							
							if(status.equals("success"))
							{
								 // Agents come under the "agents" key, stored as JSON text and
								 // parsed again as an array.
								 String clientOrAgent=jsonObject.getString("agents");
								 clientAgentArray=new JSONArray(clientOrAgent);
								 // The shared list is replaced before parsing. An empty "agents"
								 // array leaves it empty, and the adapter then shows no rows.
								 DATA.allClientsToAssign=new ArrayList<>();
								 
	
								
								 if(clientAgentArray.length()!=0)
								 {
									 for(int i=0;i<clientAgentArray.length();i++)
									 {
										 UserModel temp1=new UserModel();
										 // Each agent must carry "id", "fname" and "lname"; a
										 // missing key aborts the loop through the JSONException
										 // catch.
										 temp1.id=clientAgentArray.getJSONObject(i).getString("id");
										 temp1.fName=clientAgentArray.getJSONObject(i).getString("fname");
										 temp1.lName=clientAgentArray.getJSONObject(i).getString("lname");
										 
										 DATA.allClientsToAssign.add(temp1);
										 
										 System.out.println("--agent id"+temp1.id);
									 }
								 }
								 // Built after the list is filled, because the adapter receives
								 // only the activity.
								 usersAdapter=new CreateAgentUsersAdapter(activity);
								 lvUsersList.setAdapter(usersAdapter);
							}
							else
							{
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
		
		checkForUnreadMsg=new CheckForUnreadMsg(activity);
		
		prefs=getSharedPreferences("clothingPrefs", MODE_PRIVATE);
		
		client=new AsyncHttpClient();
		
		
		
		ab=getSupportActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#505050")); 
		ab.setBackgroundDrawable(colorDrawable);
	
		
		if(checkForUnreadMsg.checkForUnreadMsgs())
		{
			ab.setIcon(R.drawable.ic_launcher_red);
		}
		else
		{
			ab.setIcon(R.drawable.ic_launcher);
		}
		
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
			 if(DATA.allClientsToAssign!=null)
			 {
				 for(int i=0;i<DATA.allClientsToAssign.size();i++)
				 {
					 // Selection is read from the model's isSelected(), not from the ListView's
					 // checked state.
					 if(DATA.allClientsToAssign.get(i).isSelected())
					 {
						 DATA.numberOfUsersSelected++;
						 s.append(DATA.allClientsToAssign.get(i).id);
						 s.append("_");
					 }
				 }
				 if(s.toString().length()!=0)
				 {
					 DATA.selectedUserIDS=s.toString();
					 
					 // Strips the final separator, so ids 3 and 7 give "3_7_" and then "3_7".
					 DATA.selectedUserIDS=DATA.selectedUserIDS.substring(0, DATA.selectedUserIDS.length()-1);
					 System.out.println("--selectedUserIDs: "+DATA.selectedUserIDS);
					 // Signals to the screen that resumes next that DATA.selectedUserIDS holds a
					 // fresh choice.
					 DATA.isUserSelectedForNewAgent=true;
				 }
				 else
				 {
					 Toast.makeText(activity, "No user selected", Toast.LENGTH_SHORT).show();
				 }
				 // Closes the screen on both outcomes; with nothing chosen, the toast shows and
				 // the flag keeps its previous value.
				 finish();
			 }
		}
		
		
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * True on the first network in state CONNECTED; false when no manager or network array is
	 * available.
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
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Leaving by back marks the selection as not made, even if ids were stored earlier.
		DATA.isUserSelectedForNewAgent=false;
	};
}
