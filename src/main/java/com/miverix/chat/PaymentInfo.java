/*
 * Lets the signed-in user replace their payment info by sending the text and the stored user "id"
 * as a GET request to "insertPaymentInfo". The button sends only when a network is connected and
 * the field is non-empty. A progress dialog covers the request. On a "success" status the server
 * message is shown, the returned payment_info is saved to preferences, and the screen opens
 * MainActivity and finishes.
 */
package com.miverix.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentInfo extends SherlockFragmentActivity {

	ActionBar ab;
	CheckForUnreadMsg checkForUnreadMsg;
	Activity activity;
	AsyncHttpClient client;
	JSONObject jsonObject;
	/**
	 * Both fields are overwritten from each response.
	 */
	String msg = "", status = "";
	SharedPreferences prefs;
	ProgressDialog pd;
	Button btnSavePayment;
	EditText etPaymentInfo;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_update_payment_info);
		activity = this;
		client = new AsyncHttpClient();
		prefs = getSharedPreferences("clothingPrefs", MODE_PRIVATE);
		checkForUnreadMsg = new CheckForUnreadMsg(activity);
		ab = getSupportActionBar();
		// Enabling Up / Back navigation
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color
				.parseColor("#4b6162"));
		ab.setBackgroundDrawable(colorDrawable);
		if (checkForUnreadMsg.checkForUnreadMsgs()) {
			ab.setIcon(R.drawable.ic_launcher_red);
		} else
			ab.setIcon(R.drawable.ic_launcher);
		pd = new ProgressDialog(activity);
		pd.setMessage("Updating...");
		// Touches outside the dialog do not close it; it stays until a callback dismisses it.
		pd.setCanceledOnTouchOutside(false);
		etPaymentInfo = (EditText) findViewById(R.id.etPaymentInfo);
		// The saved value appears only as a hint, so the field starts empty and the new info must
		// be typed in full.
		etPaymentInfo.setHint(prefs.getString("payment_info", ""));
		btnSavePayment = (Button) findViewById(R.id.btnSavePayment);
		btnSavePayment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Neither failing case shows a toast: with no network or empty text, the tap is
				// simply ignored.
				if (isConnectedToInternet()) {
					if (!etPaymentInfo.getText().toString().isEmpty())
						updatePaymentInfo(etPaymentInfo.getText().toString());
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated here; only the Up arrow is handled below.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// Handle presses on the action bar items
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	public boolean isConnectedToInternet() {
		ConnectivityManager conMgr = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr != null) {
			NetworkInfo[] info = conMgr.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void updatePaymentInfo(final String paymentInfo) {
		// Shown before the request; onFailure dismisses it directly, and onSuccess dismisses it
		// before parsing.
		pd.show();
		RequestParams params = new RequestParams();
		params.put("user_id", prefs.getString("id", ""));
		params.put("paymentInfo", paymentInfo);

		client.get(DATA.mainUrl + "insertPaymentInfo", params,
				new AsyncHttpResponseHandler() {

					@Override
					@Deprecated
					public void onFailure(int statusCode, Throwable error,
							String content) {
						super.onFailure(statusCode, error, content);
						System.out
								.println("--failur code in update paymentinfo: "
										+ statusCode);
						System.out.println("-content in update paymentinfo: "
								+ content);
						System.out
								.println("--throable error in update paymentinfo: "
										+ error);
						pd.dismiss();
					}

					@Override
					public void onSuccess(String response) {
						// Dismissed before parsing, so a JSONException cannot leave the dialog on
						// screen.
						pd.dismiss();

						System.out
								.println("--response in update paymentinfo: "
										+ response);
						try {
							jsonObject = new JSONObject(response);
							// getString throws if "status" or "msg" is missing, so such a reply
							// ends in the catch with no toast.
							status = jsonObject.getString("status");
							msg = jsonObject.getString("msg");
							if (status.equals("success")) {
								Toast.makeText(activity, msg,
										Toast.LENGTH_SHORT).show();

								SharedPreferences.Editor ed = prefs.edit();
								ed.putString("payment_info",
										jsonObject.getString("payment_info"));
								ed.commit();

								Intent intent = new Intent(activity,
										MainActivity.class);
								startActivity(intent);
								// Calling finish after starting MainActivity takes this screen out
								// of the back stack.
								finish();

							} else {
								Toast.makeText(activity,
										"Something went wrong, please try again",
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
}
