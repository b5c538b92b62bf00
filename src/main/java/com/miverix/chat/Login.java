/*
 * Login screen that posts the email and password to the server's "login" endpoint. On success it
 * replaces the local database's users and messages with the server's copy, caches the user's
 * profile in the "clothingPrefs" preferences, and opens ChangePasswordFirstLogin. onResume refills
 * any saved credentials. If "HaveShownPrefs" was set by an earlier successful login, it rebuilds
 * DATA.UserInfo from preferences and skips straight to ChangePasswordFirstLogin; otherwise it
 * blanks the stored id. The user's "status_user" sets DATA.CLIENT_OR_AGENT, which also names the
 * JSON key the contact list is read from. Other screens get this state through the static DATA
 * fields and the preferences.
 */
package com.miverix.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.miverix.chat.database.Database;
import com.miverix.chat.models.UserModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

	Button btnLogin;
	EditText etLoginUsername, etLoginPassword;
	/**
	 * status and msg hold the "status" and "msg" values of the last login response.
	 */
	String status, msg, savedEmailId;
	Database db;
	JSONObject jsonObject, userInfoObject, adminObject;
	JSONArray clientAgentArray, allMessagesArray;
	/**
	 * Copied from the "HaveShownPrefs" preference in onResume; only a successful login in this
	 * class sets that preference to true.
	 */
	boolean haveWeShownPreferences;
	SharedPreferences prefs;
	AsyncHttpClient client;
	Activity activity;
	ProgressDialog pd;
	TextView btnLoginForgotPass;
	CheckBox chekSaveIdpwd;

	@Override
	protected void onResume(){
		super.onResume();

		etLoginUsername.setText(prefs.getString("savedID", ""));
		etLoginPassword.setText(prefs.getString("savedPWD", ""));
		etLoginUsername.setSelection(etLoginUsername.getText().length());
		etLoginPassword.setSelection(etLoginPassword.getText().length());
		// The checkbox is restored from "isidpwdSAVED", so it matches whether the credentials
		// above were saved.
		chekSaveIdpwd.setChecked(prefs.getBoolean("isidpwdSAVED", false));
		
		System.out.println("--user id in login onresume"+prefs.getString("id", ""));
		haveWeShownPreferences = prefs.getBoolean("HaveShownPrefs", false);

		if (haveWeShownPreferences) {
			// Rebuilds a one-element DATA.UserInfo from the cached profile, so the next screen
			// works without a new network call.
			DATA.UserInfo = new ArrayList<UserModel>();
			UserModel temp = new UserModel();
			temp.id = prefs.getString("id", "");
			temp.fName = prefs.getString("fname", "");
			temp.lName = prefs.getString("lname", "");
			temp.email = prefs.getString("email", "");
			temp.mood = prefs.getString("mood", "");
			temp.statusUser = prefs.getString("statusUser", "");
			temp.imgLink = prefs.getString("imgLink", "");
			temp.userName = prefs.getString("userName", "");
			temp.paymentInfo = prefs.getString("payment_info", "");
			DATA.UserInfo.add(temp);

			Intent intent = new Intent(activity, ChangePasswordFirstLogin.class);
			startActivity(intent);
			finish();
		}
		else{
			SharedPreferences.Editor ed = prefs.edit();
			// Without a completed login the stored id is blanked, so screens reading "id" build
			// requests with an empty id.
			ed.putString("id", "");
			ed.commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_login);
		activity = this;
		db = new Database(getApplicationContext());
		db.createDatabase();

		btnLoginForgotPass = (TextView)findViewById(R.id.btnLoginForgotPass);
		Typeface type = Typeface.createFromAsset(getAssets(), "fonts/ubunto_regular.ttf");

		// From Honeycomb on, the dialog uses the light device-default theme; older versions get
		// the default constructor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			pd = new ProgressDialog(activity,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		else{
			pd = new ProgressDialog(activity);
		}
		pd.setMessage("Logging in...    ");
		// Touching outside the dialog does not dismiss it; only the callbacks below close it.
		pd.setCanceledOnTouchOutside(false);

		client = new AsyncHttpClient();
		prefs = getSharedPreferences("clothingPrefs", Context.MODE_PRIVATE);
		btnLogin = (Button)findViewById(R.id.btnLogin);
		chekSaveIdpwd = (CheckBox)findViewById(R.id.checkSaveIdPwd);
		etLoginUsername = (EditText)findViewById(R.id.etLoginUserName);
		etLoginPassword = (EditText)findViewById(R.id.etLoginPassword);

		etLoginUsername.setHint("Email");
		etLoginPassword.setHint("Password");

		etLoginPassword.setTypeface(type);
		etLoginUsername.setTypeface(type);
		btnLoginForgotPass.setTypeface(type);

		btnLoginForgotPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ForgotPassword.class);
				startActivity(intent);
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both fields must be non-empty; whitespace counts as input because the text is
				// not trimmed.
				if (!etLoginUsername.getText().toString().isEmpty() && !etLoginPassword.getText().toString().isEmpty()){
					if (isConnectedToInternet()) {
						// Shown before the request; onFailure and onSuccess each dismiss it.
						pd.show();
						RequestParams params = new RequestParams();
						params.put("email", etLoginUsername.getText().toString());
						params.put("pass", etLoginPassword.getText().toString());
						try{
							client.post(DATA.mainUrl+"login",params, new AsyncHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode, Throwable error, String content) { 
									System.out.println("--statusCode"+statusCode);
									System.out.println("--error"+error);
									System.out.println("--content"+content);
									Toast.makeText(activity, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
									pd.dismiss();
								}

								@Override
								public void onSuccess(String response) {
									System.out.println("--Response in login: "+response);
									pd.dismiss();
									
									// Credentials are saved or cleared on any response that
									// reaches onSuccess, before its status is checked, so a
									// rejected login still updates them.
									if (chekSaveIdpwd.isChecked()) {
										SharedPreferences.Editor editor = prefs.edit();
										editor.putBoolean("isidpwdSAVED", true);
										editor.putString("savedID", etLoginUsername.getText().toString());
										editor.putString("savedPWD", etLoginPassword.getText().toString());
										editor.commit();
									}
									else{
										SharedPreferences.Editor editor = prefs.edit();
										editor.putBoolean("isidpwdSAVED", false);
										editor.putString("savedID", "");
										editor.putString("savedPWD", "");
										editor.commit();
									}
									
									try {
										jsonObject = new JSONObject(response);
										status = jsonObject.getString("status");
										msg = jsonObject.getString("msg");

										if (status.equals("success")) {

											// Every stored user is deleted before the logged-in
											// user, contacts and admin are inserted again.
											db.deletAllUsers();

											String userinfo = jsonObject.getString("user_info");
											userInfoObject = new JSONObject(userinfo);
											DATA.UserInfo = new ArrayList<UserModel>();

											UserModel temp = new UserModel();
											temp.id = userInfoObject.getString("id");
											temp.fName = userInfoObject.getString("fname");
											temp.lName = userInfoObject.getString("lname");
											temp.userName = userInfoObject.getString("username");
											temp.email = userInfoObject.getString("email");
											temp.statusUser = userInfoObject.getString("status_user");
											temp.imgLink = userInfoObject.getString("img_link");
											temp.mood = userInfoObject.getString("mood");
											temp.paymentInfo = userInfoObject.getString("payment_info");
											// Apostrophes in the mood become commas, e.g. "it's
											// ok" becomes "it,s ok"; the changed value is what
											// goes to the database and the preferences.
											temp.mood = temp.mood.replace("'", ",");

											db.insertUsers(temp.id, temp.fName, temp.lName, temp.userName, temp.email, temp.statusUser, temp.imgLink, temp.isLoggedIn, temp.mood, temp.paymentInfo);

											DATA.UserInfo.add(temp);

											SharedPreferences.Editor ed = prefs.edit();
											// With this flag set, the next onResume skips the
											// login form entirely.
											ed.putBoolean("HaveShownPrefs", true);
											ed.putString("id", temp.id);
											ed.putString("fname", temp.fName);
											ed.putString("lname", temp.lName);
											ed.putString("userName", temp.userName);
											ed.putString("email", temp.email);
											ed.putString("statusUser", temp.statusUser);
											ed.putString("imgLink", temp.imgLink);
											ed.putString("mood", temp.mood);
											ed.putString("payment_info", temp.paymentInfo);
											ed.putString("userExists", "0");
											ed.commit();

											// A status_user of "1" marks an agent; any other
											// value, including an empty one, marks a client.
											if (temp.statusUser.equals("1")) {
												DATA.CLIENT_OR_AGENT = "agent";
											}
											else{
												DATA.CLIENT_OR_AGENT = "client";
											}

											UserModel temp1;
											// The key read is the user's own role string, e.g.
											// status_user "1" reads the array under "agent".
											String clientOrAgent = jsonObject.getString(DATA.CLIENT_OR_AGENT);
											clientAgentArray = new JSONArray(clientOrAgent);
											DATA.ClientOrAgentArray = new ArrayList<UserModel>();

											if (clientAgentArray.length() != 0) {
												for (int i = 0; i < clientAgentArray.length(); i++) {
													temp1 = new UserModel();
													temp1.id = clientAgentArray.getJSONObject(i).getString("id");
													temp1.fName = clientAgentArray.getJSONObject(i).getString("fname");
													temp1.lName = clientAgentArray.getJSONObject(i).getString("lname");
													temp1.userName = clientAgentArray.getJSONObject(i).getString("username");
													temp1.email = clientAgentArray.getJSONObject(i).getString("email");
													temp1.statusUser = clientAgentArray.getJSONObject(i).getString("status_user");
													temp1.imgLink = clientAgentArray.getJSONObject(i).getString("img_link");
													temp1.isLoggedIn = clientAgentArray.getJSONObject(i).getString("is_logged_in");
													temp1.mood = clientAgentArray.getJSONObject(i).getString("mood");
													// payment_info is read only when the role is
													// "client"; otherwise temp1.paymentInfo keeps the
													// model's default.
													if (DATA.CLIENT_OR_AGENT.equals("client")) {
														temp1.paymentInfo = clientAgentArray.getJSONObject(i).getString("payment_info");
													}
													System.out.println("--client or agent username in login"+temp1.userName);
													// temp1 is added before its mood is changed on the
													// next line, but the list holds the same object, so
													// the list entry also sees the replaced mood.
													DATA.ClientOrAgentArray.add(temp1);
													temp1.mood = temp1.mood.replace("'", ",");
													db.insertUsers(temp1.id, temp1.fName, temp1.lName, temp1.userName, temp1.email, temp1.statusUser, temp1.imgLink, temp1.isLoggedIn, temp1.mood, temp1.paymentInfo);
												}
											}

											// Stored messages are cleared so the server's
											// "allMessages" becomes the full local history.
											db.deletAllMessages();

											String allMsgsStr = jsonObject.getString("allMessages");
											allMessagesArray = new JSONArray(allMsgsStr);

											if (allMessagesArray.length() != 0) {
												// The array is walked from its last index to its
												// first, e.g. three messages are inserted in the
												// order 2, 1, 0.
												for (int i = allMessagesArray.length() - 1; i >= 0; i--) {
													String fromID = allMessagesArray.getJSONObject(i).getString("user_from");
													String toID = allMessagesArray.getJSONObject(i).getString("user_to");
													// This local msg hides the msg field, which keeps
													// the server's response message.
													String msg = allMessagesArray.getJSONObject(i).getString("msg");
													String dateTime = allMessagesArray.getJSONObject(i).getString("date_time");
													String isImage = allMessagesArray.getJSONObject(i).getString("is_image");
													String isUrl = allMessagesArray.getJSONObject(i).getString("is_url");
													String serverMsgId = allMessagesArray.getJSONObject(i).getString("server_msgId");

													// For image messages the text holds an image name,
													// which gets DATA.msgImageUrl prepended to form its
													// address.
													if (isImage.equals("1")) {
														msg = DATA.msgImageUrl+msg;
													}
													System.out.println("--inserted msg: "+msg);
													db.insertMessages(fromID, msg, toID, dateTime, "1", "1", isImage, isUrl, serverMsgId);
												}
											}

											String adminStr = jsonObject.getString("admin");
											adminObject = new JSONObject(adminStr);
											// The admin is stored as a user row with id "0" and
											// status "2", using the username and email from the
											// "admin" object.
											db.insertUsers("0", "Admin", "", adminObject.getString("username"), adminObject.getString("email"), "2", "", "", "BlusApp Admin", "");
											System.out.println("--admin inserted...");
											System.out.println("--user id in login success"+prefs.getString("id", ""));
											Intent intent = new Intent(activity, ChangePasswordFirstLogin.class);
											startActivity(intent);
											finish();
										}
										else{
											// The dialog was already dismissed above; the server's
											// msg is shown as the reason for the failure.
											pd.dismiss();
											Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										System.out.println("--Exception in login: "+e);
										e.printStackTrace();
									}
								}
							});
						}
						catch(Exception e){
							System.out.println("--exception in login call: "+e);
						}
					}
					else{
						// Dismissing here is harmless, since the dialog is only shown on the
						// connected branch.
						pd.dismiss();
						Toast.makeText(activity, "Not Connected to Internet", Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(activity, "Please enter username and password", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Returns true as soon as any network from getAllNetworkInfo is CONNECTED, and false if the
	 * manager or the array is null.
	 */
	public boolean isConnectedToInternet(){
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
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
