/*
 * The picture chooser round trip runs through static DATA flags. The click marks the request as
 * coming from this screen, and onResume takes DATA.imagePath only while DATA.isImageCaptured is
 * set. The form is prefilled from prefs. An image is sent only when one was chosen on this screen.
 */
package com.miverix.chat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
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
public class UpdateProfile extends SettingsForm {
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
		// Clearing the flag at once means a later resume keeps the picture already chosen instead
		// of reading DATA again.
		if (DATA.isImageCaptured) {
			DATA.isImageCaptured = false;
			imagePath = DATA.imagePath;
			imgUpdateProfile.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the flag set when the chooser was opened from this screen.
		DATA.isFromUpdateProfile = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_update_profile);
		imgUpdateProfile = (ImageView) findViewById(R.id.imgUpdateProfile);
		etUpdateFname = (EditText) findViewById(R.id.etUpdateFname);
		etUpdateLname = (EditText) findViewById(R.id.etUpdateLname);
		btnUpdateProfile = (Button) findViewById(R.id.btnUpdateProfile);
		btnPaymentInfo = (Button) findViewById(R.id.btnPaymentInfo);
		etUpdateFname.setText(prefs.getString("fname", ""));
		etUpdateLname.setText(prefs.getString("lname", ""));
		// Shows the stored profile picture from its link, with the placeholder until it loads or
		// when no link is stored.
		UrlImageViewHelper.setUrlDrawable(imgUpdateProfile, prefs.getString("imgLink", ""), R.drawable.dummy_user_big);

		imgUpdateProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two flags are set together so the chooser flow is seen as coming from the
				// profile and not from a chat.
				DATA.isFromUpdateProfile = true;
				DATA.isFromChatActivity = false;
				startActivity(new Intent(activity, ChoosePictureDialog.class));
			}
		});
		btnUpdateProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both names are required. The picture is optional.
				if (etUpdateFname.getText().toString().isEmpty() || etUpdateLname.getText().toString().isEmpty()) {
					Toast.makeText(activity, "Please enter first and last name", Toast.LENGTH_SHORT).show();
				} else {
					updateProfileCall();
				}
			}
		});
		// Shown only for statusUser "1". Otherwise the button keeps the visibility from the
		// layout.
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
		// An empty path means no new picture, so the server gets only the names.
		if (!imagePath.isEmpty()) {
			try {
				params.put("image", new File(imagePath));
			} catch (FileNotFoundException e) {
				// RequestParams.put with a File throws when the file is missing, and in that case
				// nothing is sent.
				Toast.makeText(activity, "Picture not found", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		send("updateProfile", params);
	}

	@Override
	protected void onSent(JSONObject reply) throws JSONException {
		SharedPreferences.Editor ed = prefs.edit();
		// Stores the values from the reply, not the form, so prefs match what the server saved. A
		// reply missing any of the three keys throws before commit, so prefs stay unchanged and
		// the screen stays open.
		ed.putString("fname", reply.getString("fname"));
		ed.putString("lname", reply.getString("lname"));
		ed.putString("imgLink", reply.getString("img_link"));
		ed.commit();
		finish();
	}
}
