/*
 * Lists the entries of DATA.allEventUsers, each row showing whichever party of the entry is not
 * the current user. Each row compares the entry's recipient id with the "id" stored in
 * "clothingPrefs". On a match the sender's name and avatar are shown; otherwise the recipient's.
 * Either way the status text is cleared and the status icon hidden.
 */
package com.miverix.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverix.chat.DATA;
import com.miverix.chat.R;
import com.miverix.chat.models.EventUsersModel;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class EventUsersAdapter extends ArrayAdapter<EventUsersModel> {
	Activity activity;
	Typeface ubuntoRegular, ubuntoBold;
	ImageView imgUsersRow, imgUserStatus;
	TextView tvUsersRowName, tvUsersRowStatus;
	CheckBox checkSelectContact;
	SharedPreferences prefs;

	public EventUsersAdapter(Activity activity) {
		super(activity, R.layout.lay_users_row, DATA.allEventUsers);
		this.activity = activity;
		ubuntoBold = Typeface.createFromAsset(activity.getAssets(),
				"fonts/ubunto_medium.ttf");
		ubuntoRegular = Typeface.createFromAsset(activity.getAssets(),
				"fonts/ubunto_regular.ttf");
		// This is the same "clothingPrefs" file that ChatAdapter reads the user "id" from.
		prefs = activity.getSharedPreferences("clothingPrefs", Context.MODE_PRIVATE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated each time and convertView is not reused, so the view fields always
		// point at this row's children.
		convertView = inflater.inflate(R.layout.lay_users_row, null);
		tvUsersRowStatus = (TextView) convertView
				.findViewById(R.id.tvUsersRowStatus);
		tvUsersRowName = (TextView) convertView.findViewById(R.id.tvUsersRowName);
		tvUsersRowName.setTypeface(ubuntoBold);
		tvUsersRowStatus.setTypeface(ubuntoRegular);
		imgUsersRow = (ImageView) convertView.findViewById(R.id.imgUsersRow);
		imgUserStatus = (ImageView) convertView.findViewById(R.id.imgUserStatus);
		imgUserStatus.setVisibility(View.GONE);
		// Example: with stored id 7, an entry to 7 from 3 shows user 3's name and avatar. An entry
		// from 7 to 3 takes the else branch and also shows user 3.
		if(DATA.allEventUsers.get(position).toId.equals(prefs.getString("id", ""))) {
			UrlImageViewHelper.setUrlDrawable(imgUsersRow,
					DATA.allEventUsers.get(position).fromImgLink,
					R.drawable.dummy_user_small);
			tvUsersRowName.setText(DATA.allEventUsers.get(position).fromFname
					+ " " + DATA.allEventUsers.get(position).fromLname);
			// The status line is left blank for both branches; only the name and avatar differ.
			tvUsersRowStatus.setText("");
		}
		else {
			UrlImageViewHelper.setUrlDrawable(imgUsersRow,
					DATA.allEventUsers.get(position).toImgLink,
					R.drawable.dummy_user_small);
			tvUsersRowName.setText(DATA.allEventUsers.get(position).toFname
					+ " " + DATA.allEventUsers.get(position).toLname);
			tvUsersRowStatus.setText("");
		}
		

		return convertView;
	}

}
