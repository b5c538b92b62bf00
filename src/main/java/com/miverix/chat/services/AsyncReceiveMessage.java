/*
 * Fetches notifications for one user by POSTing to a URL built from DATA.mainUrl, then passes the
 * response body to the MessageReceiverService that started the task. onPreExecute builds the URL
 * on the main thread, and doInBackground runs the blocking request. onPostExecute forwards the
 * response only when the request succeeded.
 */
package com.miverix.chat.services;

import android.content.Context;
import android.os.AsyncTask;

import com.miverix.chat.DATA;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncReceiveMessage extends AsyncTask<String, String, Boolean> {
	String url;
	Context ctx;
	String response;
	String user_id;
	public AsyncReceiveMessage(Context ctx, String user_id) {
		this.ctx = ctx;
		this.user_id = user_id;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		url = DATA.mainUrl+"getNotification?user_id="+user_id;
		System.out.println("--user_id in async receive msg: " + user_id);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			System.out.println("--url in asyncRecevieMessage: " + url);
			HttpClient client = new DefaultHttpClient();
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			HttpPost postMethod = new HttpPost(url);
			// BasicResponseHandler returns the body as a string and throws for status codes of 300
			// or above, which the catch turns into false.
			response = client.execute(postMethod, responseHandler);
			System.out.println("--result in asyncgetMessages: " + response);
		} catch (Exception e) {
			// Any failure leaves response unset and skips the callback.
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// ctx must be a MessageReceiverService, because the cast fails for any other Context.
		if (result)
			((MessageReceiverService) ctx).setResults(response);
	}
}
