/*
 * Main screen after login: it shows the conversations stored in the local Database, offers a
 * navigation drawer whose entries depend on the "statusUser" preference, and syncs pending
 * messages with the server over HTTP. onCreate builds the views, the welcome dialog and a
 * broadcast receiver; onStart registers that receiver and onStop unregisters it, so the list
 * refreshes from broadcasts only while the screen is visible. Each onResume posts a short delayed
 * task that checks first login, reloads the list, uploads unsent messages, asks the server to
 * delete messages, and loads the profile image. Conversation rows, drawer items and the selected
 * chat partner are kept in static DATA fields, which the row click handler reads and writes before
 * opening ChattActivity.
 */
package com.miverix.chat;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miverix.chat.adapters.DrawerListAdapter;
import com.miverix.chat.adapters.MainAdapter;
import com.miverix.chat.database.Database;
import com.miverix.chat.models.DrawerListModel;
import com.miverix.chat.services.MessageReceiverService;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	ActionBar actionBar;
	/**
	 * Created in onCreate, registered in onStart and unregistered in onStop, so onCreate must have
	 * run before it is registered; it reloads the list on each "com.miverix.chat" broadcast.
	 */
	private BroadcastReceiver broadcastReceiver;
	private ListView lvDrawer;
	private ListView lvMainList;
	// nav drawer title
	private CharSequence mDrawerTitle;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;

	DrawerListAdapter drawerListAdapter;
	MainAdapter mainAdapter;
	
	/**
	 * items and itemImgIDs are parallel arrays filled in onCreate: index i of both makes drawer
	 * row i, and selectItem switches on that same index order.
	 */
	String[] items;
	int itemImgIDs[];

	private boolean isSavedInstncalld = false;

	private String SAVED_STATE_KEY = "savedstate";
	SharedPreferences prefs;
	Activity activity;
	Button btn;

	RelativeLayout left_drawer;
	/**
	 * msg and status are overwritten by whichever HTTP success handler runs last, so they hold no
	 * per-request state.
	 */
	String msg="";
	String status="";
	String str="";
	Handler handler;
	/**
	 * Ids returned by the delete request; each one is removed from the local database.
	 */
	JSONArray delteMsgIdsArray;
	Database db;
	CheckForUnreadMsg checkForUnreadMsg;
	AsyncHttpClient client;
	TextView tvDrawerMood;
	TextView tvDrawerFLName;
	TextView tvDrawerUsrStts;
	/**
	 * Progress dialog shown while the logout request is pending and dismissed in both of its
	 * callbacks.
	 */
	ProgressDialog pd;
	private Intent intent;
	/**
	 * Ids returned by the unsent-message upload; each entry updates one local message.
	 */
	JSONArray msgIdsArray;	
	/**
	 * Built once in onCreate and used by checkFirstLogin; YES opens UpdateProfile, NO only lets
	 * the dialog close.
	 */
	AlertDialog.Builder dialogBuilder;
	/**
	 * Result of db.checkFirstLogin for the current id; false triggers the welcome prompt.
	 */
	boolean isFirstLogin;
	ImageView img_upper;
	ImageView imgMainUserImage;

	/**
	 * Broadcasts the START_SERVICE action each time the screen becomes visible, then registers the
	 * receiver that onStop removes, keeping registration and unregistration paired.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		Intent intent = new Intent();
		intent.setAction("android.intent.action.START_SERVICE");
		sendBroadcast(intent);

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

		System.out.println("--user id in mainactivity onresume"
				+ prefs.getString("id", ""));
		
		// The four steps run 80 ms later on the main thread inside one try block, so an exception
		// in any step skips every step after it for this resume.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					checkFirstLogin();
					updateUI();
					sendUnsentMsgs();
					setPrifileImage();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 80);
	}

	/**
	 * Sets up every field the lifecycle methods later use; onResume and the receiver depend on
	 * prefs, db, handler, lvMainList and img_upper being assigned here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		activity = this;
		handler = new Handler();
		db = new Database(activity);
		checkForUnreadMsg = new CheckForUnreadMsg(activity);
		dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle("WELCOME");
		dialogBuilder.setMessage("Want to edit profile and set profile image?");
		dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i= new Intent(MainActivity.this,UpdateProfile.class);
				startActivity(i);
				
			}
		});
		
		dialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});

		Typeface ubuntoBold = Typeface.createFromAsset(getAssets(),
				"fonts/ubunto_medium.ttf");
		Typeface ubuntoRegular = Typeface.createFromAsset(getAssets(),
				"fonts/ubunto_regular.ttf");

		intent = new Intent(this, MessageReceiverService.class);

		// Every preference read or written in this class goes through this one "clothingPrefs"
		// file.
		prefs = getSharedPreferences("clothingPrefs", Activity.MODE_PRIVATE);

		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				updateUI();
			}
		};

		client = new AsyncHttpClient();

		tvDrawerUsrStts = (TextView) findViewById(R.id.tvDrawerUsrStts);
		tvDrawerUsrStts.setTypeface(ubuntoRegular);	
		
		
		// A statusUser of "1" gives four drawer rows with no gallery; any other value, including a
		// missing one, gives five rows with "Sample Gallery" at index 2, so Settings and Logout
		// move down by one.
		if (prefs.getString("statusUser", "").equals("1")) {	
			itemImgIDs = new int[4];
			items = new String[4];
			itemImgIDs[0] = R.drawable.ic_action_person;
			itemImgIDs[1] = R.drawable.ic_action_event;
			itemImgIDs[2] = R.drawable.ic_action_settings;
			itemImgIDs[3] = R.drawable.ic_action_about;
			
			tvDrawerUsrStts.setText("Sample Chat Client");
			items[0] = "Contacts";
			items[1] = "Events";
			items[2] = "Settings";
			items[3] = "Logout";
			

		

		} else {	
			
			tvDrawerUsrStts.setText("Sample Chat Agent");
			itemImgIDs = new int[5];
			items = new String[5];
			itemImgIDs[0] = R.drawable.ic_action_person;
			itemImgIDs[1] = R.drawable.ic_action_event;
			itemImgIDs[2] = R.drawable.ic_action_picture;
			itemImgIDs[3] = R.drawable.ic_action_settings;
			itemImgIDs[4] = R.drawable.ic_action_about;
			items[0] = "Contacts";
			items[1] = "Events";
			items[2] = "Sample Gallery";
			items[3] = "Settings";
			items[4] = "Logout";
			
		}
		// Values come straight from preferences; with no first or last name stored, the name view
		// shows a single space.
		tvDrawerMood=(TextView)findViewById(R.id.tvDrawerMood);
		tvDrawerMood.setText(prefs.getString("mood", ""));
		tvDrawerMood.setTypeface(ubuntoRegular);
		
		tvDrawerFLName=(TextView)findViewById(R.id.tvDrawerFLName);
		tvDrawerFLName.setText(prefs.getString("fname", "")+" "+prefs.getString("lname", ""));
		tvDrawerFLName.setTypeface(ubuntoBold);
		
		img_upper=(ImageView)findViewById(R.id.img_upper);
		imgMainUserImage=(ImageView)findViewById(R.id.imgMainUserImage);	
		pd = new ProgressDialog(activity);
		pd.setMessage("Loggin out...");
		pd.setCanceledOnTouchOutside(false);

		// The drawer list is rebuilt from the two arrays on each onCreate, replacing any list left
		// in DATA.
		DATA.allDrawerItems = new ArrayList<DrawerListModel>();
		for (int i = 0; i < items.length; i++) {
			DrawerListModel temp = new DrawerListModel();
			temp.itemText = items[i];
			temp.itemImageID = itemImgIDs[i];
			DATA.allDrawerItems.add(temp);
		}		
		lvMainList = (ListView) findViewById(R.id.lvMainList);
		lvDrawer = (ListView) findViewById(R.id.lvDrawer);
		lvDrawer.setDividerHeight(5);

		// setting the nav drawer list adapter
		drawerListAdapter = new DrawerListAdapter(activity,DATA.allDrawerItems);
		lvDrawer.setAdapter(drawerListAdapter);

		lvDrawer.setOnItemClickListener(new DrawerItemClickListener());
		lvMainList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					// position indexes DATA.allMainList, which stays in step with the rows because
					// updateUI always replaces the list and the adapter together. Before copying
					// the sender's name, id and image link into DATA for the chat screen, it
					// clears all notifications if the service's static manager exists.
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						if (MessageReceiverService.mNotificationManager != null) {
							MessageReceiverService.mNotificationManager
									.cancelAll();
						}
						DATA.selectedUserFname = DATA.allMainList
								.get(position).fromFname;
						DATA.selectedUserLname = DATA.allMainList
								.get(position).fromLname;
						DATA.selectedUserId = DATA.allMainList.get(position).fromID;
						DATA.selectedUserImgLink = DATA.allMainList.get(position).fromImgLink;
						// open the chat with the selected user
						Intent i = new Intent(activity, ChattActivity.class);
						activity.startActivity(i);

					}
				});
		
		left_drawer = (RelativeLayout) findViewById(R.id.left_drawer);

		// Both titles start as the activity title, so the drawer callbacks below set the same text
		// until one of them is changed.
		mTitle = mDrawerTitle = getTitle();

		btn = (Button) findViewById(R.id.btn);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// The toggle draws the drawer icon in the action bar and, through onOptionsItemSelected,
		// opens or closes mDrawerLayout when that icon is tapped.
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		actionBar = getActionBar();

		// Shows the home affordance that the drawer toggle handles.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(
				Color.parseColor("#505050"));
		

		actionBar.setBackgroundDrawable(colorDrawable);


		// Opens UsersList directly, without setting DATA.isFromSelectContact as openContacts does.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, UsersList.class);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Title shown when the drawer closes; read by the toggle callback defined in onCreate.
	 */
	private CharSequence mTitle;

	/*
	 * Called when invalidateOptionsMenu() is triggered
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main_actions, menu);

		mDrawerLayout.isDrawerOpen(left_drawer);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// Handle action bar actions click
		switch (item.getItemId()) {
		// The action bar button does the same as the first drawer row.
		case R.id.action_location_found:
			openContacts();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sets DATA.isFromSelectContact before UsersList starts, so the flag is already set when the
	 * new screen is created.
	 */
	private void openContacts() {
		DATA.isFromSelectContact = true;
		Intent i = new Intent(this, UsersList.class);
		startActivity(i);

	}

	/**
	 * Passes the tapped row index to selectItem.
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {

		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/**
	 * Maps a drawer index to an action using the same statusUser test as onCreate. Example: with
	 * statusUser "1", index 3 is Logout and calls logoutCall; with any other value, index 3 is
	 * Settings and index 4 is Logout. Index 4 does nothing when statusUser is "1", because only
	 * four rows exist then.
	 */
	private void selectItem(int position) {
		switch (position) {
		case 0:		
			openContacts();
			break;
		case 1:	
			Intent i3 = new Intent(this, Events.class);
			startActivity(i3);
			break;
		case 2:	
						if (prefs.getString("statusUser", "").equals("1")) {
							Intent i = new Intent(this, Settings.class);
							startActivity(i);	
			
		} else {
			// Gallery mode flags are set before ImagesCategoriesList starts.
			DATA.isFromChatActivity = false;
			DATA.isFromGallery = true;
			Intent i = new Intent(this, ImagesCategoriesList.class);
			startActivity(i);
		}
			break;
		case 3:
			if (prefs.getString("statusUser", "").equals("1")) {
			// Logout needs a connection; offline, only a toast is shown and the user stays logged
			// in.
			if (isConnectedToInternet()) {
				logoutCall();
			} else {
				Toast.makeText(activity, "No Internet connection found",
						Toast.LENGTH_SHORT).show();
			}
		}
		
		else{
			Intent i = new Intent(this, Settings.class);
			startActivity(i);	
			
		}
			break;
		case 4:
			
			if (!prefs.getString("statusUser", "").equals("1")) {
				if (isConnectedToInternet()) {
					logoutCall();
				} else {
					Toast.makeText(activity, "No Internet connection found",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the JSON array string from makeJsonStringFromArray as the "data" parameter to
	 * "is_sendZero". When the reply's status is "success", each returned entry updates the
	 * matching local message with the server's date_time and server_msg_id. A failure is only
	 * logged.
	 */
	private void uploadUnsentMsgs(String data) {
		RequestParams params = new RequestParams();
		params.put("data", data);
		System.out.println("--data" + data);

		try {
			client.get(DATA.mainUrl + "is_sendZero", params,
					new AsyncHttpResponseHandler() {

						@Deprecated
						public void onFailure(int statusCode, Throwable error,
								String content) {
							super.onFailure(statusCode, error, content);
							System.out
									.println("--failur code in send unsend msgs: "
											+ statusCode);
							System.out
									.println("-content in send unsend msgs: "
											+ content);
							System.out
									.println("--throable error in send unsend msgs: "
											+ error);

						}

						@Override
						public void onSuccess(String response) {
							System.out
									.println("--Response in send unsent msgs: "
											+ response);
							try {
								// getString throws JSONException when "status" or "msg" is
								// missing, so a reply without "msg" skips all updates even when
								// the status is success.
								jsonObject = new JSONObject(response);
								status = jsonObject.getString("status");
								msg = jsonObject.getString("msg");
								if (status.equals("success")) {
									

										String lastIds = jsonObject
												.getString("lastIds");
										// lastIds is read as text and parsed again; an entry
										// missing msgId, date_time or server_msg_id ends the loop
										// at that entry, while earlier entries stay updated.
										msgIdsArray = new JSONArray(lastIds);

										for (int i = 0; i < msgIdsArray.length(); i++) {

											String msgId = msgIdsArray
													.getJSONObject(i).getString(
															"msgId");

											String date_time = msgIdsArray
													.getJSONObject(i).getString(
															"date_time");

											String serverMsgID = msgIdsArray
													.getJSONObject(i)
													.getString("server_msg_id");

											db.updateMessages(date_time,
													msgId, serverMsgID);

										}

									}
									
								

							} catch (JSONException e) {
								System.out
										.println("--JSONException in logout: "
												+ e);
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			System.out.println("--exception in logout call: " + e);
		}
	}
	
	

	
	/**
	 * Shared by the upload and delete success handlers; each reply replaces it.
	 */
	JSONObject jsonObject;
	/**
	 * Shows the progress dialog and sends the stored user id to "logout". The success callback
	 * does not read the reply body: any successful HTTP response logs the user out locally, while
	 * a failure only dismisses the dialog and shows a toast.
	 */
	private void logoutCall() {
		pd.show();
		RequestParams params = new RequestParams();
		params.put("id", prefs.getString("id", ""));

		try {
			client.get(DATA.mainUrl + "logout", params,
					new AsyncHttpResponseHandler() {

						@Deprecated
						public void onFailure(int statusCode, Throwable error,
								String content) {
							super.onFailure(statusCode, error, content);
							pd.dismiss();
							Toast.makeText(activity, "Server is busy, please try again later", Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onSuccess(String response) {
							System.out.println("--Response in logout: "
									+ response);
							pd.dismiss();
							
							stopService(new Intent(getApplicationContext(), MessageReceiverService.class));
							
							SharedPreferences.Editor ed= prefs.edit();
							// Clearing "id" means later preference reads in this class see no
							// user; commit writes the change before Login starts.
							ed.putBoolean("HaveShownPrefs", false);
							ed.putBoolean("isFirstLogin", false);
							ed.putString("id", "");
							ed.putString("userExists", "1");
							ed.commit();
							System.out.println("--user id in logout success"+prefs.getString("id", ""));

							// The STOP_SERVICE broadcast mirrors the START_SERVICE broadcast sent
							// in onStart.
							Intent intent = new Intent();
							intent.setAction("android.intent.action.STOP_SERVICE");
							sendBroadcast(intent);

							Intent i = new Intent(MainActivity.this,
									Login.class);
							// CLEAR_TASK with NEW_TASK removes this screen and everything below
							// it, so Back from Login cannot return here; finish also ends this
							// instance.
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
							finish();

						}
					});
		} catch (Exception e) {
			System.out.println("--exception in logout call: " + e);
		}
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or a
	 * null network array gives false.
	 */
	public boolean isConnectedToInternet() {
		boolean connected = false;
		ConnectivityManager connectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();

			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						connected = true;
						return true;
					}

				}
				return connected;
			}
		}
		return connected;

	}

	/**
	 * Builds one outgoing message with the five keys the upload request sends.
	 */
	public JSONObject createJsonObject(String msgId, String user_to,
			String user_from, String msg, String status) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("msgId", msgId);
		json.put("user_to", user_to);
		json.put("user_from", user_from);
		json.put("msg", msg);
		json.put("status", status);
		return json;
	}

	/**
	 * Reloads unsent messages from the database into DATA.allNotSentMessages, copies four fields
	 * into parallel arrays, then builds a JSON array that skips image messages. It returns "" when
	 * the database returns null, and "[]" when the list is empty or holds only images. Example:
	 * three unsent rows, one with isImage "1" and one with isUrl "1", give an array of two
	 * objects, one with status "url" and one with status "msg".
	 */
	private String makeJsonStringFromArray() {
		String returnStr = "";
		
		DATA.allNotSentMessages=db.getAllNotSentMessages();
		if (DATA.allNotSentMessages!=null) {
			String[] msgId = new String[DATA.allNotSentMessages.size()];
			String[] user_to = new String[DATA.allNotSentMessages.size()];
			String[] user_from = new String[DATA.allNotSentMessages.size()];
			String[] msg = new String[DATA.allNotSentMessages.size()];

			for (int i = 0; i < DATA.allNotSentMessages.size(); i++) {
				msgId[i] = DATA.allNotSentMessages.get(i).msgId;
				user_to[i] = DATA.allNotSentMessages.get(i).toID;
				user_from[i] = DATA.allNotSentMessages.get(i).fromID;
				msg[i] = DATA.allNotSentMessages.get(i).msg;
			}
			JSONObject jsonBody = new JSONObject();
			JSONArray allMsgsArray = new JSONArray();
			for (int k = 0; k < DATA.allNotSentMessages.size(); k++) {
				if (!DATA.allNotSentMessages.get(k).isImage.equals("1")) {
					String status;
					if (DATA.allNotSentMessages.get(k).isUrl.equals("1")) {
						status = "url";
					} else {
						status = "msg";
					}

					// A JSONException drops only this message; the others are still added.
					try {
						JSONObject msgObject = createJsonObject(msgId[k],
								user_to[k], user_from[k], msg[k], status);
						allMsgsArray.put(msgObject);
						System.out.println("--msgObject: " + msgObject);
						System.out.println("--allMsgsArray: " + allMsgsArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			returnStr = allMsgsArray.toString();

		}
		return returnStr;
	}

	/**
	 * A null conversation list shows the placeholder image and removes the adapter, so no row
	 * reads the null list. A non-null list, even an empty one, gets a new adapter and hides the
	 * placeholder.
	 */
	private void updateUI() {
		// Replaces DATA.allMainList with the conversations for the stored user id; onResume, the
		// broadcast receiver and a successful delete all call this.
		DATA.allMainList = db.getAllConversations(prefs.getString("id", ""));
		if (DATA.allMainList!=null) {
			mainAdapter = new MainAdapter(activity, DATA.allMainList);
			lvMainList.setAdapter(mainAdapter);
			img_upper.setVisibility(View.GONE);
		} else {
			lvMainList.setAdapter(null);
			img_upper.setVisibility(View.VISIBLE);
			img_upper.setImageResource(R.drawable.upper);
		}
		
	}

	JSONArray mainListArray;
	JSONObject jsonObject1;
	JSONObject idsJson;
	/**
	 * data must be non-empty and end with one trailing comma, as sendUnsentMsgs builds it:
	 * "40_7,41_9," is sent as "40_7,41_9". On a "success" reply, each returned msgId is deleted
	 * locally and the list is redrawn.
	 */
	private void deleteMessage(String data) {
		
		// drop the trailing comma
		String s=data.substring(0, data.length() - 1);
		
		RequestParams params = new RequestParams();
		params.put("server_msg_id", s);
		try {
			client.get(DATA.mainUrl + "delMsgs", params,
					new AsyncHttpResponseHandler() {

						@Deprecated
						public void onFailure(int statusCode, Throwable error,
								String content) {
							super.onFailure(statusCode, error, content);
							System.out.println("--failur code in deletemsg: "
									+ statusCode);
							System.out.println("-content in deletemsg: "
									+ content);
							System.out.println("--throable error in deletemsg: "
									+ error);

						}

						@Override
						public void onSuccess(String response) {
							System.out.println("--Response in deletemsg: "
									+ response);
							try {
								jsonObject = new JSONObject(response);
								status = jsonObject.getString("status");
								msg = jsonObject.getString("msg");
								if (status.equals("success")) {
									String lastIds = jsonObject
											.getString("lastIds");
									delteMsgIdsArray = new JSONArray(lastIds);

									for (int i = 0; i < delteMsgIdsArray
											.length(); i++) {

										String msgId = delteMsgIdsArray
												.getJSONObject(i).getString(
														"msgId");
										// Local rows are removed only for ids the server returns,
										// not for everything that was sent.
										db.deleteOneMessage(msgId);
										System.out
												.println("--update unsent msgIds: "+msgId);
									}

									updateUI();
								}

							} catch (JSONException e) {
								System.out
										.println("--JSONException in logout: "
												+ e);
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			System.out.println("--exception in logout call: " + e);
		}
	}
	
	/**
	 * Runs on every resume. When the database has no record for the current id, it sets the
	 * preference, records the id and shows the welcome dialog, so the prompt appears once per id
	 * while that record exists.
	 */
	private void checkFirstLogin() {
		System.out.println("--MainActivity checkForFrstLogin called");
		
		isFirstLogin=db.checkFirstLogin(prefs.getString("id", ""));
		
		if (!isFirstLogin) {
			SharedPreferences.Editor ed=prefs.edit();
			ed.putBoolean("isFirstLogin", true);
			ed.commit();
			db.insertFirstLoginUser(prefs.getString("id", ""));
			AlertDialog d=dialogBuilder.create();
			d.show();
		}
		
	}
	
	/**
	 * Loads the stored image link into the header image, with dummy_user_big as the placeholder.
	 */
	private void setPrifileImage() {
		System.out.println("--MainActivity setProfileImage called");
		
		UrlImageViewHelper.setUrlDrawable(imgMainUserImage,
				prefs.getString("imgLink", ""),						   
				R.drawable.dummy_user_big);
	}
	
	/**
	 * Does nothing offline. Online, it uploads unsent text messages and then sends a delete
	 * request built from DATA.allIds, with both requests started one after the other.
	 */
	private void sendUnsentMsgs() {
		System.out.println("--MainActivity sendUnsentMsgs called");
		

		DATA.allIds=db.getAllIDs();
		if (isConnectedToInternet()) {
			// Each call to makeJsonStringFromArray queries the database again and refreshes
			// DATA.allNotSentMessages; the string uploaded comes from the third call.
			if (makeJsonStringFromArray()!=null && !makeJsonStringFromArray().equals("")) {uploadUnsentMsgs(makeJsonStringFromArray());}
		
		//////////////// delete messages  from server
			if (DATA.allIds!=null) {
		
			StringBuilder sb = new StringBuilder();			
			
			for (int i = 0; i < DATA.allIds.size(); i++) {
				sb.append(DATA.allIds.get(i).serverMsgId); 
				sb.append("_");
				sb.append(DATA.allIds.get(i).msgId);
				sb.append(",");
				System.out.println("--appended string: "+sb.toString());
				
			
			}
			
				deleteMessage(sb.toString());
			}
	}
	}
}
