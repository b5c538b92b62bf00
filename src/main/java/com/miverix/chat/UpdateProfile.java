package com.miverix.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the first and last name and the profile picture. The picture comes through
 * ChoosePictureDialog with DATA.isFromUpdateProfile set, and returns as DATA.imagePath. Save sends
 * the names and any chosen picture to updateProfile and stores what the reply gives in prefs. A
 * client (statusUser "1") also reaches PaymentInfo from here.
 */
public class UpdateProfile extends SherlockFragmentActivity {
	Activity activity;
	ActionBar ab;
	SharedPreferences prefs;
	AsyncHttpClient client;
	ProgressDialog pd;
	JSONObject jsonObject;
	String status, msg;
	/**
	 * The picture chosen on this screen, or "" while none is.
	 */
	String imagePath = "";
	ImageView imgUpdateProfile;
	EditText etUpdateFname, etUpdateLname;
	Button btnUpdateProfile, btnPaymentInfo;

	@Override
	protected void onResume() {
		super.onResume();
		if (DATA.isImageCaptured) {
			DATA.isImageCaptured = false;
			imagePath = DATA.imagePath;
			imgUpdateProfile.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DATA.isFromUpdateProfile = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_update_profile);
		activity = this;
		prefs = getSharedPreferences("clothingPrefs", MODE_PRIVATE);
		client = new AsyncHttpClient();
		ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#505050")));
		pd = new ProgressDialog(activity);
		pd.setMessage("Updating...");
		pd.setCanceledOnTouchOutside(false);

		imgUpdateProfile = (ImageView) findViewById(R.id.imgUpdateProfile);
		etUpdateFname = (EditText) findViewById(R.id.etUpdateFname);
		etUpdateLname = (EditText) findViewById(R.id.etUpdateLname);
		btnUpdateProfile = (Button) findViewById(R.id.btnUpdateProfile);
		btnPaymentInfo = (Button) findViewById(R.id.btnPaymentInfo);
		etUpdateFname.setText(prefs.getString("fname", ""));
		etUpdateLname.setText(prefs.getString("lname", ""));
		UrlImageViewHelper.setUrlDrawable(imgUpdateProfile, prefs.getString("imgLink", ""), R.drawable.dummy_user_big);

		imgUpdateProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DATA.isFromUpdateProfile = true;
				DATA.isFromChatActivity = false;
				startActivity(new Intent(activity, ChoosePictureDialog.class));
			}
		});
		btnUpdateProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (etUpdateFname.getText().toString().isEmpty() || etUpdateLname.getText().toString().isEmpty()) {
					Toast.makeText(activity, "Please enter first and last name", Toast.LENGTH_SHORT).show();
				} else {
					updateProfileCall();
				}
			}
		});
		if (prefs.getString("statusUser", "").equals("1")) {
			btnPaymentInfo.setVisibility(View.VISIBLE);
			btnPaymentInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(activity, PaymentInfo.class));
				}
			});
		}
	}

	private void updateProfileCall() {
		RequestParams params = new RequestParams();
		params.put("user_id", prefs.getString("id", ""));
		params.put("fname", etUpdateFname.getText().toString());
		params.put("lname", etUpdateLname.getText().toString());
		if (!imagePath.isEmpty()) {
			try {
				params.put("image", new File(imagePath));
			} catch (FileNotFoundException e) {
				Toast.makeText(activity, "Picture not found", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		pd.show();
		client.post(DATA.mainUrl + "updateProfile", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				pd.dismiss();
				Toast.makeText(activity, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				System.out.println("--Response in update profile: " + response);
				pd.dismiss();
				try {
					jsonObject = new JSONObject(response);
					status = jsonObject.getString("status");
					msg = jsonObject.getString("msg");
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					if (status.equals("success")) {
						SharedPreferences.Editor ed = prefs.edit();
						ed.putString("fname", jsonObject.getString("fname"));
						ed.putString("lname", jsonObject.getString("lname"));
						ed.putString("imgLink", jsonObject.getString("img_link"));
						ed.commit();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
