/*
 * Lets the user ask for a password reset by email. onCreate sets up the shared HTTP client, the
 * progress dialog and the styled views. The menu's reset action then checks the typed address and
 * sends it as an "email" parameter in a GET to the forgotPassword endpoint. The response handler
 * dismisses the dialog and reads "status" and "msg" from the JSON reply. On "success" it shows a
 * toast and closes the screen, otherwise it shows the server's msg. The callbacks use fields that
 * onCreate fills, so they depend on it having run first.
 */
package com.miverix.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends SherlockFragmentActivity{
	ActionBar ab;
	Activity activity;
	TextView tvforgt, tvforgt1;
	EditText etForgotPwdEmail;
	AsyncHttpClient client;
	JSONObject jsonObject;
	/**
	 * Written by the anonymous response handler from the last JSON reply, which is why these are
	 * fields rather than locals.
	 */
	String status, msg;
	ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_forgot_password);
		activity = this;
		client = new AsyncHttpClient();
		
		ab = getSupportActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#505050"));
		ab.setBackgroundDrawable(colorDrawable);
		
		// The themed constructor is only used from Honeycomb on, and earlier versions get the
		// default dialog style.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		pd = new ProgressDialog(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}else{
			pd = new ProgressDialog(activity);
		}
		pd.setMessage("Requesting password reset...    ");
		pd.setCanceledOnTouchOutside(false);
		
		etForgotPwdEmail = (EditText) findViewById(R.id.etForgotPwdEmail);
		
		tvforgt = (TextView) findViewById(R.id.tvforgt);
		tvforgt1 = (TextView) findViewById(R.id.tvforgt1);
		// One font asset is loaded once and shared by both labels and the input field.
		Typeface ubuntoRegular = Typeface.createFromAsset(getAssets(), "fonts/ubunto_regular.ttf");
		tvforgt.setTypeface(ubuntoRegular);
		tvforgt1.setTypeface(ubuntoRegular);
		etForgotPwdEmail.setTypeface(ubuntoRegular);
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.forgot_password_actions, menu);

			return super.onCreateOptionsMenu(menu);
	}
	
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// handled starts true so the Up branch reports the item as consumed, and only the default case
	// defers to the superclass.
	boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
		} else {
			switch (item.getItemId()) {
			case R.id.action_reset_password:
				// An empty field and a malformed address each only show a toast, with no request
				// sent, yet the item still counts as handled.
				if (etForgotPwdEmail.getText().toString().isEmpty()) {
					Toast.makeText(activity, "enter email address", Toast.LENGTH_SHORT).show();
				}else{
					if(validEmail(etForgotPwdEmail.getText().toString())){
						// The request is asynchronous and its callbacks are posted back later, so
						// the dialog is shown before either callback can dismiss it.
						forgotPasswordCall();
						pd.show();
						
					}else{
						Toast.makeText(activity, "Invalid Email Address", Toast.LENGTH_SHORT).show();
					}
				}
				return true;
				
			default:
				handled = super.onOptionsItemSelected(item);
			}
		}
		
		return handled;
	}
	
/**
 * Uses matches(), so the whole string must fit Patterns.EMAIL_ADDRESS, and a leading or trailing
 * space makes the address invalid.
 */
private boolean validEmail(String etEmail2) {
	Pattern Email_Pattern = Patterns.EMAIL_ADDRESS;
	Matcher matchEmail = Email_Pattern.matcher(etEmail2);
		return matchEmail.matches();
	}


/**
 * Returns true at the first network whose state is CONNECTED, and false when the service, the
 * array or every entry yields none.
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
public void forgotPasswordCall() {
	RequestParams params = new RequestParams();
	
	params.put("email", etForgotPwdEmail.getText().toString());
	
	// "forgotPassword" is appended with no separator, so any slash has to be part of DATA.mainUrl.
	client.get(DATA.mainUrl+"forgotPassword", params, new AsyncHttpResponseHandler(){
		@Deprecated
		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			// On a network or HTTP failure only the dialog is closed, and no message reaches the
			// user.
			super.onFailure(statusCode, error, content);
			pd.dismiss();
		}
		
		@Override
		public void onSuccess(String response) {
			System.out.println("--Response in forgot password: " + response);
			pd.dismiss();
			try {
				// Both "status" and "msg" are read before the check. A reply missing either key
				// goes to the catch block, which tells the user, and the dialog is already
				// dismissed.
				jsonObject = new JSONObject(response);
				status = jsonObject.getString("status");
				msg = jsonObject.getString("msg");
				// Any status other than the exact string "success", including a different letter
				// case, is treated as an error and shows msg unchanged.
				if (status.equals("success")) {
					Toast.makeText(activity, "Password is sent to your email address", Toast.LENGTH_SHORT).show();
					finish();
				}else {
					Toast.makeText(activity, msg , Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				System.out.println("--Exception in login: "+e);
				e.printStackTrace();
				Toast.makeText(activity, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
			}
		}
	});
}
	
}
