/*
 * Pulls the logged-in user's contacts from the server's getFreshContacts endpoint and rewrites the
 * local Database copy, without touching any screen. The Context passed to the constructor supplies
 * the preferences and the Database; a caller then calls refresh, which sends a request only when
 * some network reports CONNECTED. The response is handled later in the HTTP client's callback.
 * That callback also sets DATA.CLIENT_OR_AGENT as a side effect.
 */
package com.miverix.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.miverix.chat.database.Database;
import com.miverix.chat.models.UserModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefreshContacts
{
	Context ctx;
	SharedPreferences prefs;
	AsyncHttpClient client;
	JSONObject jsonObject,adminObject,userInfoObject;
	String status, msg;
	Database db;
	JSONArray clientAgentArray;


	public RefreshContacts(Context ctx)
	{
		this.ctx = ctx;
		client = new AsyncHttpClient();
		// The same preference file holds the logged-in user's "id" and "statusUser".
		prefs = ctx.getSharedPreferences("clothingPrefs", Context.MODE_PRIVATE);
		db = new Database(ctx);
	}
	/**
	 * Returns at once, because all database writes happen in the asynchronous callback, so a
	 * caller cannot assume the contacts are stored when this returns; offline, nothing is sent and
	 * the stored rows stay as they were.
	 */
	public void refresh()
	{

		if (isConnectedToInternet())
		{

			RequestParams params = new RequestParams();
			params.put("user_id", prefs.getString("id", ""));

			try
			{
				// The outer try only covers building and sending the request; errors while
				// handling the response are caught inside the callback.
				client.get(DATA.mainUrl+"getFreshContacts", params, new AsyncHttpResponseHandler()
				{
					@Deprecated
					@Override
					public void onFailure(int statusCode, Throwable error, String content)
					{
						// A failed request is only logged: the database is left unchanged and no
						// retry is made.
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

							// Any other status leaves the stored contacts untouched; "status" and
							// "msg" must both be present, or getString throws and the catch below
							// only logs.
							if (status.equals("success"))
							{
								// deletUsers runs first with the logged-in id, then the fixed
								// Admin row with id "0" is inserted, so that row comes ahead of
								// the fetched contacts on every successful refresh.
								db.deletUsers(prefs.getString("id",""));
								db.insertUsers("0","Admin","","chatadmin","admin@chat.example","2","","0","Chat Admin","");
								// A statusUser of "1" selects the response's "agent" array; any
								// other value, including a missing one, selects "client".
								if(prefs.getString("statusUser","").equals("1"))
								{
									DATA.CLIENT_OR_AGENT = "agent";
								}
								else
								{
									DATA.CLIENT_OR_AGENT = "client";
								}
								// The value is read as text and parsed again, so it must be JSON
								// array text or a JSONException ends the handler.
								String cleintOrAgent = jsonObject.getString(DATA.CLIENT_OR_AGENT);
								clientAgentArray = new JSONArray(cleintOrAgent);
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
										System.out.println("--chatapp refresh contact: " + user.fName);

										// Single quotes in the mood become commas before storing,
										// for example "it's fine" is saved as "it,s fine"; if a
										// later element lacks a key, the loop stops there and the
										// rows already inserted stay.
										user.mood = user.mood.replace("'", ",");
										db.insertUsers(user.id,user.fName,user.lName,user.userName,
												user.email,user.statusUser,user.imgLink,"0",user.mood,user.paymentInfo);
									}
								}



							} // end if status succes


						}catch(JSONException e)
						{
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
	}

	/**
	 * Returns true as soon as any network reports CONNECTED, and false when the service or its
	 * network list is null or none is connected.
	 */
	public boolean isConnectedToInternet()
    {
        ConnectivityManager connectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }
}
