/*
 * Dialog-styled options list for a selected message, offering Forward, Resend and Delete by list
 * position. Each option acts on the message whose local id is DATA.selectedImageDBId, and it
 * reaches the activity it returns to only through static DATA fields. DATA.isDeleteImage decides
 * whether Forward and Resend treat the message as an image (isImageCaptured true) or as text
 * (isFwdMsg true). Delete only marks the row deleted locally and reloads DATA.allMessages.
 * deleteMessage holds the server delete request and, on success, removes each id the server
 * returns from the local database.
 */
package com.miverix.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miverix.chat.database.Database;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity shows the options dialog for a long-clicked message
 */
public class ImageLongClickDialog extends Activity
{
	ListView lvChooseImage;
	Activity activity;
	static final int REQUEST_IMAGE_CAPTURE = 1, REQUEST_SELECT_FROM_GALLERY = 2;
	Uri outputFileUri;
	AsyncHttpClient client;
	TextView tvDialog;
	SharedPreferences prefs;
	String msg = "", status = "";
	Database db;
	JSONObject jsonObject;
	JSONArray delteMsgIdsArray;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lay_choose_pic_dialog);
		lvChooseImage = (ListView) findViewById(R.id.lvChooseImage);
		client = new AsyncHttpClient();
		tvDialog = (TextView) findViewById(R.id.tvDialog);
		tvDialog.setText("Message Options");
		activity = this;
		// The "id" preference is passed along with DATA.selectedUserId to reload messages after
		// Delete.
		prefs = getSharedPreferences("clothingPrefs", MODE_PRIVATE);
		db = new Database(activity);
		// listItemsMsg is a field initialised before onCreate runs, so it is ready here even
		// though it is declared below.
		ArrayAdapter<String> picAdapter = new ArrayAdapter<String>(this, R.layout.lay_simple_list_item, listItemsMsg);
		lvChooseImage.setAdapter(picAdapter);
		lvChooseImage.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				selectItem(position);
			}
		});
	}

	/**
	 * The order must match the cases in selectItem: index 0 is Forward, 1 is Resend, 2 is Delete.
	 */
	public String[] listItemsMsg =
	{ "Forward", "Resend", "Delete" };

	private void selectItem(int position)
	{
		switch (position)
		{
			case 0:
				// Image messages are forwarded with isImageCaptured set. Text messages are
				// forwarded with isFwdMsg set and isImageCaptured cleared.
				if (DATA.isDeleteImage)
				{
					DATA.isForward = true;
					DATA.isImageCaptured = true;
					DATA.isFromSelectContact = true;
					Intent intent = new Intent(activity, UsersList.class);
					startActivity(intent);
					finish();
				} else
				{
					DATA.isForward = true;
					DATA.isImageCaptured = false;
					DATA.isFromSelectContact = true;
					DATA.isFwdMsg = true;
					Intent intent = new Intent(activity, UsersList.class);
					startActivity(intent);
					finish();
				}
				break;
			case 1:
				if (DATA.isDeleteImage)
				{
					// Resend deletes the local row and leaves the image or text flag set before
					// finishing; nothing is sent from this activity.
					db.deleteOneMessage(DATA.selectedImageDBId);
					DATA.isImageCaptured = true;
					finish();
				} else
				{
					db.deleteOneMessage(DATA.selectedImageDBId);
					DATA.isImageCaptured = false;
					DATA.isFwdMsg = true;
					finish();
				}
				break;
			case 2:
				// Delete flags the row rather than removing it. It then rebuilds DATA.allMessages
				// from the "id" preference and DATA.selectedUserId, so the list reflects the
				// change.
				db.makeIsDeleteToOne(DATA.selectedImageDBId);
				DATA.allMessages = db.getAllMessages(prefs.getString("id", ""), DATA.selectedUserId);
				finish();
				break;
		}
	}

	/**
	 * Sends server_msg_id and the selected local id to the delMsgs endpoint. On a "success"
	 * status, lastIds is a string holding a JSON array, and each element's msgId is deleted
	 * locally. A JSONException partway keeps the deletions already made and skips the rest.
	 */
	private void deleteMessage(String data)
	{
		RequestParams params = new RequestParams();
		params.put("server_msg_id", data);
		params.put("lastId", DATA.selectedImageDBId);
		System.out.println("");
		try
		{
			// The catch covers only failures while starting the asynchronous request; errors in
			// the response arrive in onFailure instead.
			client.get(DATA.mainUrl + "delMsgs", params, new AsyncHttpResponseHandler()
			{
				@Override
				@Deprecated
				public void onFailure(int statusCode, Throwable error, String content)
				{
					super.onFailure(statusCode, error, content);
					System.out.println("--failur code in deletemsg: " + statusCode);
					System.out.println("-content in deletemsg: " + content);
					System.out.println("--throable error in deletemsg: " + error);
				}

				@Override
				public void onSuccess(String response)
				{
					System.out.println("--Response in deletemsg: " + response);
					try
					{
						jsonObject = new JSONObject(response);
						status = jsonObject.getString("status");
						msg = jsonObject.getString("msg");
						if (status.equals("success"))
						{
							String lastIds = jsonObject.getString("lastIds");
							delteMsgIdsArray = new JSONArray(lastIds);
							for (int i = 0; i < delteMsgIdsArray.length(); i++)
							{
								String msgId = delteMsgIdsArray.getJSONObject(i).getString("msgId");
								db.deleteOneMessage(msgId);
								System.out.println("--update unsent msgIds: " + msgId);
							}
						}
					} catch (JSONException e)
					{
						System.out.println("--JSONException in logout: " + e);
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e)
		{
			System.out.println("--exception in logout call: " + e);
		}
	}
}
