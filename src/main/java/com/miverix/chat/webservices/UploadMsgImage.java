package com.miverix.chat.webservices;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.miverix.chat.ChattActivity;
import com.miverix.chat.DATA;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the picture at DATA.imagePath, a local path or a URL, as a message from the logged-in
 * user to DATA.selectedUserId. On success the server's lastId, date_time and server_msg_id go to
 * ChattActivity.setResultsFromUploadImage, as a sent text message's reply does.
 */
public class UploadMsgImage extends AsyncTask<String, Void, String> {

	ChattActivity activity;
	SharedPreferences prefs;
	String response;

	public UploadMsgImage(Activity activity) {
		this.activity = (ChattActivity) activity;
		prefs = activity.getSharedPreferences("clothingPrefs", Context.MODE_PRIVATE);
	}

	@Override
	protected String doInBackground(String... params) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("user_from", prefs.getString("id", ""));
		requestParams.put("user_to", DATA.selectedUserId);
		requestParams.put("last_id", "" + DATA.lastInsertedMsgID);
		try {
			if (DATA.imagePath.startsWith("http")) {
				requestParams.put("image", new URL(DATA.imagePath).openStream(),
						DATA.imagePath.substring(DATA.imagePath.lastIndexOf('/') + 1));
			} else {
				requestParams.put("image", new File(DATA.imagePath));
			}
		} catch (Exception e) {
			System.out.println("--exception in upload msg image: " + e);
			return null;
		}
		// The synchronous client runs the handler on this thread before post returns.
		new SyncHttpClient().post(DATA.mainUrl + "uploadMsgImage", requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				response = content;
			}
		});
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		System.out.println("--response in upload msg image: " + result);
		if (result == null) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("status").equals("success")) {
				activity.setResultsFromUploadImage(jsonObject.getString("date_time"), jsonObject.getString("lastId"),
						jsonObject.getString("server_msg_id"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
