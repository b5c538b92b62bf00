/*
 * Shows one conversation between the logged-in user, whose id is saved in preferences under "id",
 * and the contact in DATA.selectedUserId. Messages come from the local Database into
 * DATA.allMessages and are shown through a static ChatAdapter. Every outgoing text, forwarded
 * item, pasted link or captured image is stored locally first and sent to the server only when a
 * network is connected; the reply's date, id and server message id are then written back with
 * db.updateMessages. Lifecycle methods keep the "isActive" and "newCreateAdapter" preference flags
 * and DATA.selectedUserId in step. Other screens started from here hand results back through DATA
 * flags that onResume reads.
 */
package com.miverix.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miverix.chat.adapters.ChatAdapter;
import com.miverix.chat.adapters.TitleSpinnerAdapter;
import com.miverix.chat.database.Database;
import com.miverix.chat.models.ChatModel;
import com.miverix.chat.services.MessageReceiverService;
import com.miverix.chat.webservices.UploadMsgImage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChattActivity extends SherlockFragmentActivity {
	ListView lvChattMsgs;
	EditText etChattMsg;
	/**
	 * Static, so it outlives a single instance: updateUI refills it in place while it is non-null,
	 * otherwise updateUIWithNewCreate builds a new one.
	 */
	static ChatAdapter chatAdapter;
	Database db;
	AsyncHttpClient client;
	SharedPreferences prefs;
	JSONObject jsonObject, userInfoObject;
	JSONArray msgListArray, msgIdsArray;
	String msg;
	ImageButton btnChattMsgSend;
	private Intent intent;
	private boolean newCreateAdapter = false;

	ChatModel temp;

	Bitmap bmp; // to keep downloaded image from server.
	Drawable drawable;
	ActionBar actionBar;
	Activity activity;
	String status;

	TitleSpinnerAdapter titleSpinnerAdapter;

	Handler handler;

	CheckForUnreadMsg checkForUnreadMsg;

	private BroadcastReceiver broadcastReceiver;
	// The contact this screen was opened with.
	String userId;

	@Override
	protected void onPause() {
		super.onPause();
		// With isActive false, the broadcast receiver and the network callbacks stop refreshing
		// the list while the screen is paused.
		SharedPreferences.Editor ed1 = prefs.edit();
		ed1.putBoolean("isActive", false);
		ed1.commit();

		// The contact id moves to selectedUserPauseId and selectedUserId is emptied; onResume puts
		// it back from userId.
		DATA.selectedUserPauseId = DATA.selectedUserId;
		DATA.selectedUserId = "";

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DATA.selectedUserPauseId = "";
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving with Back ends the conversation, so both the current and the paused contact ids
		// are emptied.
		DATA.selectedUserId = "";
		DATA.selectedUserPauseId = "";
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Register the broadcast receiver
		registerReceiver(broadcastReceiver, new IntentFilter(
				"com.miverix.chat"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so the receiver is only live between start and
		// stop.
		unregisterReceiver(broadcastReceiver);
		SharedPreferences.Editor ed = prefs.edit();
		// Makes the next onResume rebuild the adapter from scratch instead of refilling the
		// existing one.
		ed.putBoolean("newCreateAdapter", true);
		ed.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences.Editor ed1 = prefs.edit();
		ed1.putBoolean("isActive", true);
		ed1.commit();

		// Restored from userId, which onCreate captured, because onPause emptied
		// DATA.selectedUserId.
		DATA.selectedUserId = userId;

		// The default true means a missing key also builds a new adapter; the flag is then reset
		// so later resumes without a stop only refill the list.
		if (prefs.getBoolean("newCreateAdapter", true)) {
			updateUIWithNewCreate();
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("newCreateAdapter", false);
			ed.commit();
		} else {
			updateUI();
		}

		// Messages with this contact are marked read as soon as the screen is shown again.
		db.makeMsgsRead(DATA.selectedUserId);

		// Results left by other screens are handled 100 ms after resume, on the handler created in
		// onCreate.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					// if yes, save it to database as a message from me and send
					// it to server.
					if (DATA.issendUrl) {
						// Cleared before anything else, so a later resume does not insert and send
						// the same link again.
						DATA.issendUrl = false;

						// Differs from a plain text insert only in the eighth argument, "1"
						// instead of "0", and is sent with status "url".
						db.insertMessages(
								prefs.getString("id", ""),
								DATA.urlMsgText,
								DATA.selectedUserId,
								"",
								"0", // message type. (o for send)
								"1", "0", // "0" for text msg. (1 for image)
								"1", "");

						// The local row id goes to the server as last_id; a value of -1 skips
						// sending. When offline the message is only stored locally.
						DATA.lastInsertedMsgID = db.getLastInsertedID();
						if (isConnectedToInternet()) {
							if (DATA.lastInsertedMsgID != -1) {
								sendMsg(DATA.urlMsgText, prefs.getString("id",
										""), DATA.selectedUserId,
										DATA.lastInsertedMsgID, "url");
							}
						}
						updateUI();
					} else if (DATA.isFwdMsg) {
						DATA.isFwdMsg = false;

						// A forwarded message's text is DATA.selectedImagePath, which the list's
						// click handlers set, and it is sent with status "msg".
						db.insertMessages(
								prefs.getString("id", ""),
								DATA.selectedImagePath,
								DATA.selectedUserId,
								"",
								"0", // message type. (o for send)
								"1", "0", // "0" for text msg. (1 for image)
								"0", "");

						DATA.lastInsertedMsgID = db.getLastInsertedID();
						if (isConnectedToInternet()) {
							if (DATA.lastInsertedMsgID != -1) {
								sendMsg(DATA.selectedImagePath,
										prefs.getString("id", ""),
										DATA.selectedUserId,
										DATA.lastInsertedMsgID, "msg");
							}
						}
						updateUI();

					}
					// Checked separately from the link and forward branches, so one resume can
					// handle a captured image as well as one of those.
					if (DATA.isImageCaptured) {
						if (isConnectedToInternet()) {
							// if internet connection available...

							db.insertMessages(prefs.getString("id", ""),
									DATA.imagePath, DATA.selectedUserId, "",
									"0", // message type. (o for send)
									"1", "1", // "0" for text msg. (1 for
												// image)
									"0", "");

							DATA.lastInsertedMsgID = db.getLastInsertedID();
							if (DATA.lastInsertedMsgID != -1) {
								// upload the captured image in background.

								try {
									UploadMsgImage uploadMsgImage = new UploadMsgImage(
											activity);

									// From Honeycomb on, execute() runs tasks one after another,
									// so the thread-pool executor is named explicitly; older
									// versions already run them in parallel.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										uploadMsgImage
												.executeOnExecutor(
														AsyncTask.THREAD_POOL_EXECUTOR,
														"");
									} else {
										uploadMsgImage.execute("");
									}

									// Cleared only once the upload task has been started, then the
									// list is refreshed to show the new row.
									DATA.isImageCaptured = false;
									updateUI();

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							// if not internet connection available show it
							// anyway to user

							DATA.isImageCaptured = false;
							// Offline, the captured image is stored as a sent message but nothing
							// is uploaded and its row id is not recorded.
							db.insertMessages(prefs.getString("id", ""),
									DATA.imagePath, DATA.selectedUserId, "",
									"0", // message type. (o for send)
									"1", "1", // "0" for text msg. (1 for
												// image)
									"0", "");

							updateUI();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 100);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lay_chatting_activity);
		activity = ChattActivity.this;
		// Snapshot of the contact id; onPause empties DATA.selectedUserId and onResume restores it
		// from here.
		userId = DATA.selectedUserId;

		checkForUnreadMsg = new CheckForUnreadMsg(activity);

		handler = new Handler();

		db = new Database(getApplicationContext());

		Typeface ubuntoRegular = Typeface.createFromAsset(getAssets(),
				"fonts/ubunto_regular.ttf");
		intent = new Intent(activity, MessageReceiverService.class);

		actionBar = getSupportActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		actionBar
				.setTitle(DATA.selectedUserFname + " " + DATA.selectedUserLname);

		// Set the colour
		ColorDrawable colorDrawable = new ColorDrawable(
				Color.parseColor("#505050"));
		actionBar.setBackgroundDrawable(colorDrawable);

		// The red launcher icon signals that at least one conversation of this user has an unread
		// message.
		if (checkForUnreadMsg.checkForUnreadMsgs()) {
			actionBar.setIcon(R.drawable.ic_launcher_red);
		} else {
			actionBar.setIcon(R.drawable.ic_launcher);
		}

		client = new AsyncHttpClient();

		prefs = getSharedPreferences("clothingPrefs", Context.MODE_PRIVATE);

		lvChattMsgs = (ListView) findViewById(R.id.lvChattMsgs);
		etChattMsg = (EditText) findViewById(R.id.etChattMsg);
		btnChattMsgSend = (ImageButton) findViewById(R.id.btnChattMsgSend);

		etChattMsg.setTypeface(ubuntoRegular);

		lvChattMsgs.setDivider(null);

		/* Chat message send button click event handler. */
		btnChattMsgSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Empty input is ignored, while text made only of spaces is still sent.
				if (!etChattMsg.getText().toString().isEmpty()) {

					temp = new ChatModel();

					db.insertMessages(
							prefs.getString("id", ""),
							etChattMsg.getText().toString(),
							DATA.selectedUserId, // To user id
							"", "0", // message type. (o for send)
							"1", "0", // "0" for text msg. (1 for image)
							"0", "");

					// Same store-then-send path as the link and forward cases in onResume.
					DATA.lastInsertedMsgID = db.getLastInsertedID();

					if (isConnectedToInternet()) {
						if (DATA.lastInsertedMsgID != -1) {
							sendMsg(etChattMsg.getText().toString(),
									prefs.getString("id", ""),
									DATA.selectedUserId,
									DATA.lastInsertedMsgID, "msg");
						}
					}
					// The field is cleared only after sendMsg has read the text again, so moving
					// this line earlier would send an empty message.
					etChattMsg.setText("");
					updateUI();
				}
			}
		});

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// Broadcasts for the "com.miverix.chat" action refresh the list only while
				// isActive is set, i.e. between onResume and onPause.
				if (prefs.getBoolean("isActive", false)) {
					updateUI();
				}

			}
		};

		etChattMsg.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Shows the active send icon whenever the field holds any text.
				if (s.length() != 0) {
					btnChattMsgSend.setImageResource(R.drawable.ic_action_send_now_on);
				} else {
					btnChattMsgSend.setImageResource(R.drawable.ic_action_send_now);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		lvChattMsgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes DATA.allMessages, the same list updateUI copies into the
				// adapter.
				DATA.selectedImagePath = DATA.allMessages.get(position).msg;
				DATA.selectedImageDBId = DATA.allMessages.get(position).msgId;

				if (DATA.selectedImagePath.contains("http://")
						&& DATA.allMessages.get(position).isImage.equals("1")
						&& DATA.allMessages.get(position).fromID
								.equals(prefs.getString("id", ""))) {

					DATA.selectedImagePath = DATA.allMessages.get(position).msg;
					DATA.selectedImageDBId = DATA.allMessages.get(position).msgId;
					DATA.isFromGallery = false;
					DATA.isFromChatActivityImageSelect = false;
					DATA.isFromChatActivity = true;
					DATA.isForMineImage = true;
					Intent intent = new Intent(activity,
							FullSizeImageActivity.class);
					activity.startActivity(intent);

				} else if (DATA.selectedImagePath.contains("http://")
						&& DATA.allMessages.get(position).isImage.equals("1")) {

					// Downloading and saving happen asynchronously in DownloadImage; this
					// assignment gets whatever bmp holds at the time of the call.
					bmp = DownloadImage(DATA.selectedImagePath);

				} else if (DATA.allMessages.get(position).isImage.equals("1")) {

					DATA.selectedImagePath = DATA.allMessages.get(position).msg;
					DATA.selectedImageDBId = DATA.allMessages.get(position).msgId;
					DATA.isFromGallery = false;
					DATA.isFromChatActivityImageSelect = false;
					DATA.isFromChatActivity = true;
					Intent intent = new Intent(activity,
							FullSizeImageActivity.class);
					activity.startActivity(intent);

				} else if (DATA.allMessages.get(position).isUrl.equals("1")) {

					DATA.selectedImagePath = DATA.allMessages.get(position).msg;
					DATA.selectedImageDBId = DATA.allMessages.get(position).msgId;

				}

			}
		});

		lvChattMsgs.setLongClickable(true);

		lvChattMsgs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Records the message text, local id and server id in DATA for the dialog that
				// opens next.
				DATA.selectedImagePath = DATA.allMessages.get(position).msg;
				DATA.selectedImageDBId = DATA.allMessages.get(position).msgId;
				DATA.imagePath = DATA.allMessages.get(position).msg;
				DATA.serverMsgId = DATA.allMessages.get(position).serverMsgId;

				// Both branches open the same dialog; only isDeleteImage differs, true for image
				// messages.
				if (DATA.allMessages.get(position).isImage.equals("1")) {
					DATA.isDeleteImage = true;
					Intent intent = new Intent(activity,
							ImageLongClickDialog.class);
					startActivity(intent);
				} else {
					DATA.isDeleteImage = false;
					Intent intent = new Intent(activity,
							ImageLongClickDialog.class);
					startActivity(intent);

				}

				// Returning true consumes the long press, so the normal item click does not fire
				// as well.
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.add_attachment_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item sets ret; the attach and link items start their screens and still
		// pass the item on to super.
		boolean ret = false;
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			DATA.selectedUserId = "";
			ret = true;
		}

		if (item.getItemId() == R.id.action_change_attach) {
			DATA.isFromChatActivity = true;
			Intent intent = new Intent(activity, ChoosePictureDialog.class);
			startActivity(intent);
		}

		if (item.getItemId() == R.id.action_link) {
			DATA.isFromChatActivity = true;
			Intent intent = new Intent(activity, PasteURLDialog.class);
			startActivity(intent);
		}

		return ret || super.onOptionsItemSelected(item);
	}

	/* Method to perform 'send message' logic in background. */
	private void sendMsg(String msg, String fromID, String toID,
			int lastInsertID, String statos) {

		String toid = toID;
		String fromid = fromID;

		// A local id of "0" is sent to the server as "admin", for either the receiver or the
		// sender.
		if (toID.equals("0")) {
			toid = "admin";
		}

		if (fromID.equals("0")) {
			fromid = "admin";
		}

		RequestParams params = new RequestParams();

		// The server gets receiver, sender, text, local row id as last_id, and the status "msg" or
		// "url".
		params.put("user_to", toid);
		params.put("user_from", fromid);
		params.put("msg", msg);
		params.put("last_id", "" + lastInsertID);
		params.put("status", statos);

		System.out.println("--user id in chat activity: " + fromid);
		System.out.println("--usr id (selected): in chat activity " + toid);

		AsyncHttpClient client = new AsyncHttpClient();

		// Sent as a GET request to DATA.mainUrl + "messages"; the reply arrives later through the
		// handler below.
		client.get(
				DATA.mainUrl + "messages",
				params,
				new AsyncHttpResponseHandler() {

					@Override
					@Deprecated
					public void onFailure(int statusCode, Throwable error, String content) {
						System.out.println("--code: " + statusCode);
						System.out.println("--error: " + error);
						System.out.println("--content: " + content);
						super.onFailure(statusCode, error, content);
					}

					@Override
					public void onSuccess(String response) {
						System.out.println("--response in chatActivity send msg: "
								+ response);
						String lastID = null;
						String dateTime = null;
						String serverMsgId = null;
						try {
							// A success reply must carry lastId, date_time and server_msg_id,
							// which update the local row. Any other status, or JSON that fails to
							// parse, leaves the row unchanged. jsonObject and status are fields,
							// so each reply overwrites them.
							jsonObject = new JSONObject(response);
							status = jsonObject.getString("status");
							if (status.equals("success")) {
								lastID = jsonObject.getString("lastId");
								dateTime = jsonObject.getString("date_time");
								serverMsgId = jsonObject
										.getString("server_msg_id");

								db.updateMessages(dateTime, lastID, serverMsgId);

								// The list is refreshed only if the screen is still active when
								// the reply arrives.
								if (prefs.getBoolean("isActive", false)) {
									updateUI();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRetry() {
						super.onRetry();
						System.out.println("--retrying...");
					}
				});
	}

	/* Check internet all over logic. */
	public boolean isConnectedToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// Returns true as soon as any network reports CONNECTED; a null manager or a null list
			// gives false.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

		}
		return false;
	}

	/* update UI method. */
	private void updateUI() {
		// Posted to the UI thread so that network callbacks and the handler can call it safely.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// When no adapter or list exists yet, for example right after the process starts
				// and the static adapter is null, it falls back to building a new adapter.
				if (chatAdapter != null && DATA.allMessages != null) {
					DATA.allMessages.clear();
					// getAllMessages may return null, so the result is checked before it is added
					// to the adapter.
					DATA.allMessages = db.getAllMessages(
							prefs.getString("id", ""), DATA.selectedUserId);
					chatAdapter.clear();
					if (DATA.allMessages != null) {
						chatAdapter.addAll(DATA.allMessages);
					}
					chatAdapter.notifyDataSetChanged();
				} else {
					updateUIWithNewCreate();
				}

			}
		});
	}

	/* Update UI method which creates new chat adapter every time. */
	private void updateUIWithNewCreate() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DATA.allMessages = new ArrayList<ChatModel>();
				DATA.allMessages = db.getAllMessages(prefs.getString("id", ""),
						DATA.selectedUserId);
				if (DATA.allMessages != null) {
					// A new adapter is set only when the query returned a list; a null result
					// detaches the adapter from the list view.
					chatAdapter = new ChatAdapter(activity);

					lvChattMsgs.setAdapter(chatAdapter);

				} else {
					lvChattMsgs.setAdapter(null);
				}
			}
		});

	}

	/* Calling after upload is complete. */
	public void setResultsFromUploadImage(final String date_time,
			final String returnID, final String serverMsgId) {
		// Resetting the capture state keeps onResume from inserting and uploading the same image
		// again.
		DATA.isImageCaptured = false;
		DATA.imagePath = "";
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Both this database update and the later updateUI are posted to the UI thread in
				// this order, so the refresh already sees the updated row. On the UI thread, both
				// run at once, in the same order.
				db.updateMessages(date_time, returnID, serverMsgId);
			}
		});

		if (prefs.getBoolean("isActive", false)) {
			updateUI();
		}
	}

	/* Image download logic method. */
	private Bitmap DownloadImage(String img_link) {

		// Replaces the activity's shared client field with a new instance for this download.
		client = new AsyncHttpClient();
		// The row tapped now; another tap may change DATA.selectedImageDBId before the reply.
		final String msgDbId = DATA.selectedImageDBId;

		// BinaryHttpResponseHandler only accepts responses with these content types; any other
		// type goes to onFailure.
		String[] allowedContentTypes = new String[] { "image/png", "image/jpeg" };

		client.get(img_link,
				new BinaryHttpResponseHandler(allowedContentTypes) {

					@Override
					@Deprecated
					public void onFailure(int statusCode, Throwable error, String content) {
						super.onFailure(statusCode, error, content);
					}

					@Override
					public void onSuccess(byte[] fileData) {

						BitmapFactory.Options options = new BitmapFactory.Options();
						// inPurgeable lets the system drop the decoded pixels under memory
						// pressure on older Android versions.
						options.inPurgeable = true;
						bmp = BitmapFactory.decodeByteArray(fileData, 0, fileData.length, options);

						drawable = new BitmapDrawable(
								activity.getResources(), bmp);
						
						File mydir = new File(
								Environment.getExternalStorageDirectory()
										+ "/Blusapp images/"); // create folders

						if (!mydir.exists()) {
							mydir.mkdirs(); // if no folder exists make new one.
						}
						
						// The file name starts with the current time in milliseconds, so later
						// downloads do not overwrite earlier ones. The image is always re-encoded
						// as JPEG at quality 90, even when the server sent PNG.
						File file = new File(Environment
								.getExternalStorageDirectory().toString(),
								"/Blusapp images/" + System.currentTimeMillis() + "_image.jpg");
						
						try {

							OutputStream fOut = new FileOutputStream(file);
							

							bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
							fOut.flush();
							fOut.close();

							// Asks the media scanner to index the new file so gallery apps can
							// find it.
							activity.sendBroadcast(new Intent(
								        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

							db.updateImageUrlToPathINMessages(file
									.toString(), msgDbId);

							if (prefs.getBoolean("isActive", false)) {
								updateUI();
							}
							
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				});

		// The request has only been queued at this point; bmp is filled in later by onSuccess.
		return bmp;

	}

}
