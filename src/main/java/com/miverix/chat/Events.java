/*
 * Lists events and keeps the shared DATA lists and the local database in step with the server. On
 * each resume it fetches events through getEvents when any network is connected, replacing both
 * local tables; otherwise it loads the cached events from the database. Tapping an event stores
 * its index, id and users in DATA and opens EventDetails, which reads them. For users whose
 * "statusUser" is "0", a long press stores the event id and shows a confirmation, and YES calls
 * deleteEvent. The action bar icon follows unread messages through a receiver registered in
 * onStart and removed in onStop.
 */
package com.miverix.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miverix.chat.adapters.EventsAdapter;
import com.miverix.chat.database.Database;
import com.miverix.chat.models.EventUsersModel;
import com.miverix.chat.models.EventsModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Events extends SherlockFragmentActivity {
	Activity activity;
	ListView lvShowEvents;
	EventsAdapter eventsAdapter;
	AsyncHttpClient client;
	SharedPreferences prefs;
	/**
	 * eventId is captured on long-press and read later by deleteEvent when YES is tapped.
	 */
	String status, msg, eventId, agentOrClient;
	JSONObject jsonObject, eventDetailJson;
	JSONArray eventsArray, usersArray;
	Database db;
	/**
	 * Built once in onCreate and reused to create a fresh confirmation dialog on each long-press.
	 */
	AlertDialog.Builder b;
	ActionBar ab;
	CheckForUnreadMsg checkForUnreadMsg;
	private BroadcastReceiver broadcastReceiver;
	
	@Override
	protected void onStart() {
		super.onStart();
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
		
		// The list is refreshed on every resume, from the server when connected and otherwise from
		// the database; a null result becomes an empty list so the adapter always has a list.
		if(isConnectedToInternet()){
			getEvents();
		}else{
			DATA.allEvents=db.getAllEvents();
			if(DATA.allEvents==null){
				DATA.allEvents=new ArrayList<EventsModel>();
			}
			eventsAdapter=new EventsAdapter(activity);
			lvShowEvents.setAdapter(eventsAdapter);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_events);
		
		activity=this;
		checkForUnreadMsg = new CheckForUnreadMsg(activity);
		
		broadcastReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context arg0, Intent intent) {
				if(checkForUnreadMsg.checkForUnreadMsgs())
					ab.setIcon(R.drawable.ic_launcher_red);
				else ab.setIcon(R.drawable.ic_launcher);
			}
			
		};
		
		b=new AlertDialog.Builder(activity);
		b.setTitle("WARNING..!");
		b.setMessage("Delete this event?");
		b.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Connectivity is checked when YES is tapped, not when the dialog opens.
				if (isConnectedToInternet())deleteEvent();
				else Toast.makeText(activity, "Not connected to Internet.", Toast.LENGTH_SHORT).show();
			}
		});
		// NO does nothing beyond the dialog's default dismissal.
		b.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		db=new Database(activity);
		client = new AsyncHttpClient();
		prefs=getSharedPreferences("clothingPrefs",MODE_PRIVATE);
		// Read once here; onCreateOptionsMenu hides the new-event action when it is "1".
		agentOrClient = prefs.getString("statusUser", "");
		
		ab = getSupportActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#505050"));
		ab.setBackgroundDrawable(colorDrawable);
		if(checkForUnreadMsg.checkForUnreadMsgs())
			ab.setIcon(R.drawable.ic_launcher_red);
		else ab.setIcon(R.drawable.ic_launcher);
		
		lvShowEvents=(ListView)findViewById(R.id.lvShowEvents);
		
		lvShowEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes DATA.allEvents directly. The index, id, the event's users and
				// the from-user looked up in the database are stored in DATA for EventDetails to
				// read.
				if(isConnectedToInternet()){
					DATA.selectedEventIntex=position;
					DATA.selectedEventID=DATA.allEvents.get(position).eventID;
					DATA.allEventUsers=db.getAllEventUsers(DATA.allEvents.get(position).eventID);
					DATA.selectedUserFromEvent=db.getSelectedFromIDForEvent(DATA.allEvents.get(position).eventID);
					Intent intent = new Intent(activity, EventDetails.class);
					startActivity(intent);
				}else{
					Toast.makeText(activity, "Internet connection failure, can't get event details.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		lvShowEvents.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only users with "statusUser" "0" get the delete prompt; returning true in every
				// case consumes the long press so no item click follows.
				if(prefs.getString("statusUser", "").equals("0")){
					eventId=DATA.allEvents.get(position).eventID;
					
					AlertDialog d=b.create();
					d.show();
				}
				return true;
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.change_event_actions, menu);
		MenuItem item=menu.findItem(R.id.action_new_event);
		
		if(agentOrClient.equals("1"))
			item.setVisible(false);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean boo=true;
    	if(item.getItemId()==android.R.id.home){
    		NavUtils.navigateUpFromSameTask(this);
    	}else{
	    	// NewEvent is started without finishing this activity, so the list reloads in onResume
	    	// on return.
	    	switch(item.getItemId()){
			case R.id.action_new_event:
				Intent intent = new Intent(activity, NewEvent.class);
				startActivity(intent);
				break;
			default:
				boo=super.onOptionsItemSelected(item);
				break;
			}
    	}
		return boo;
	}
	
	/**
	 * The response must hold "status" and "msg". On "success", "events" is parsed as an array
	 * whose entries carry "event_detail" object text (id, title, detail, start, end) and "users"
	 * array text (user_to, user_from, event_id).
	 */
	private void getEvents(){
		String url=DATA.mainUrl+"getEvents";
		
		RequestParams putParams = new RequestParams();
		putParams.put("user_id", prefs.getString("id", ""));
		client.get(url,putParams, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		        System.out.println("--Response in login: "+response);
		        try {
					jsonObject = new JSONObject(response);
					status=jsonObject.getString("status");
					msg=jsonObject.getString("msg");
					
					if(status.equals("success")){
						String eventDetails = jsonObject.getString("events");
						eventsArray=new JSONArray(eventDetails);
						
						if(eventsArray!=null){
							// Both tables and both DATA lists are cleared first, so the server's
							// list fully replaces the cached one; zero events leaves everything
							// empty.
							db.deleteEvents();
							db.deleteEventUsers();
							DATA.allEvents=new ArrayList<EventsModel>();
							DATA.allEventUsers=new ArrayList<EventUsersModel>();
							
							for(int i=0;i<eventsArray.length();i++){
								EventsModel temp=new EventsModel();
								String event=eventsArray.getJSONObject(i).getString("event_detail");
								eventDetailJson = new JSONObject(event);
								temp.eventID=eventDetailJson.getString("id");
								temp.eventName=eventDetailJson.getString("title");
								temp.eventDetails=eventDetailJson.getString("detail");
								temp.startDateTime=eventDetailJson.getString("start");
								temp.endDAteTime=eventDetailJson.getString("end");
								
								// Only name, details, start, end and id are stored; the other
								// columns get empty strings.
								db.insertEvent("", "", temp.eventName, temp.eventDetails, "", "", "", "",
										temp.startDateTime, temp.endDAteTime, temp.eventID);
								DATA.allEvents.add(temp);
								
								String user = eventsArray.getJSONObject(i).getString("users");
								usersArray=new JSONArray(user);
								// Users of every event go into one flat list, each keeping its
								// event_id; onItemClick later replaces that list with the database
								// rows for the tapped event only.
								for(int j=0;j<usersArray.length();j++){
									EventUsersModel temp1=new EventUsersModel();
									temp1.userTo=usersArray.getJSONObject(j).getString("user_to");
									temp1.userFrom=usersArray.getJSONObject(j).getString("user_from");
									temp1.eventId=usersArray.getJSONObject(j).getString("event_id");
									db.insertEventUsers(temp1.userTo, temp1.userFrom, temp1.eventId);
									System.out.println("--event users inserted (userto):"+temp1.userTo);
									System.out.println("--event users inserted (userfrom):"+temp1.userFrom);
									System.out.println("--event users inserted (event id):"+temp1.eventId);
									DATA.allEventUsers.add(temp1);
								}
							}
							// A new adapter is set after parsing so the list shows the refreshed
							// data.
							eventsAdapter=new EventsAdapter(activity);
							lvShowEvents.setAdapter(eventsAdapter);
						}
					}else{
						// Any status other than "success" shows the server's msg text.
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					// Malformed JSON is only logged; rows and list entries added before the error
					// remain.
					System.out.println("--Exception in login: "+e);
					e.printStackTrace();
				}
		    }
		    @Override
		    @Deprecated
		    public void onFailure(int statusCode, Throwable error, String content) {
		        super.onFailure(statusCode, error, content);
		        System.out.println("--statusCode: "+statusCode);
		        System.out.println("--error: "+error);
		        System.out.println("--content: "+content);
		        Toast.makeText(activity, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
		    }
		});
	}
	
	/**
	 * Sends the id stored on long-press to the server's delete endpoint.
	 */
	private void deleteEvent(){
		String url=DATA.mainUrl+"delEvents";
		
		RequestParams putParams = new RequestParams();
		putParams.put("id", eventId);
		System.out.println("--delete event id: "+eventId);
		client.get(url,putParams, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		        System.out.println("--Response in delete event: "+response);
		        try {
					jsonObject = new JSONObject(response);
					status=jsonObject.getString("status");
					msg=jsonObject.getString("msg");
					
					// On success the local row is removed, then a new Events activity starts and
					// this one finishes, so the new instance reloads the list in onResume; other
					// statuses show nothing.
					if(status.equals("success")){
						Toast.makeText(activity, "Event deleted successfully", Toast.LENGTH_SHORT).show();
						db.deleteOneEvent(eventId);
						
						Intent i = new Intent(activity, Events.class);
						startActivity(i);
						finish();
					}
					
				} catch (JSONException e) {
					System.out.println("--Exception in login: "+e);
					e.printStackTrace();
				}
		    }
		    @Override
		    @Deprecated
		    public void onFailure(int statusCode, Throwable error, String content) {
		        super.onFailure(statusCode, error, content);
		        System.out.println("--statusCode: "+statusCode);
		        System.out.println("--error: "+error);
		        System.out.println("--content: "+content);
		        Toast.makeText(activity, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
		    }
		});
	}
	
	/**
	 * Returns true as soon as any entry from getAllNetworkInfo is CONNECTED. A null manager, a
	 * null array or no connected entry gives false.
	 */
	public boolean isConnectedToInternet() {
		ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr != null) {
			NetworkInfo[] info = conMgr.getAllNetworkInfo();
			if(info != null)
				for (int i=0; i<info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
		}
		return false;
	}
}
