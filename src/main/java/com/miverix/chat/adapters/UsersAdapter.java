/*
 * Lists users from DATA.ClientOrAgentArray, showing the avatar, full name, mood and an online
 * indicator. Tapping the avatar copies that user's fields into the DATA.selectedUser* fields and
 * then opens ProfileActivity. Those fields therefore hold the tapped user when the activity
 * starts.
 */
package com.miverix.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverix.chat.DATA;
import com.miverix.chat.ProfileActivity;
import com.miverix.chat.R;
import com.miverix.chat.models.UserModel;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class UsersAdapter extends ArrayAdapter<UserModel> {

	ImageView imgUserStatus;
	ImageView imgUsersRow;
	TextView tvUsersRowName;
	TextView tvUsersRowStatus;
	CheckBox checkSelectContact;

	Typeface ubuntoBold, ubuntoRegular;

	Activity activity;

	public UsersAdapter(Activity activity) {
		super(activity, R.layout.lay_users_row, DATA.ClientOrAgentArray);
		this.activity = activity;
		this.ubuntoBold = Typeface.createFromAsset(activity.getAssets(), "fonts/ubunto_medium.ttf");
		this.ubuntoRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/ubunto_regular.ttf");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is not used, so each row gets its
		// own views and listener.
		View row = inflate.inflate(R.layout.lay_users_row, null);

		tvUsersRowStatus = (TextView) row.findViewById(R.id.tvUsersRowStatus);
		tvUsersRowName = (TextView) row.findViewById(R.id.tvUsersRowName);
		tvUsersRowName.setTypeface(ubuntoBold);
		tvUsersRowStatus.setTypeface(ubuntoRegular);

		imgUserStatus = (ImageView) row.findViewById(R.id.imgUserStatus);
		imgUsersRow = (ImageView) row.findViewById(R.id.imgUsersRow);

		UrlImageViewHelper.setUrlDrawable(imgUsersRow, DATA.ClientOrAgentArray.get(position).imgLink, R.drawable.dummy_user_small);
		tvUsersRowName.setText(DATA.ClientOrAgentArray.get(position).fName + " " + DATA.ClientOrAgentArray.get(position).lName);
		tvUsersRowStatus.setText(DATA.ClientOrAgentArray.get(position).mood);

		// An id of "0" hides the status icon. The icon image is still chosen below, but it only
		// shows for other ids.
		if (DATA.ClientOrAgentArray.get(position).id.equals("0")) {
			imgUserStatus.setVisibility(View.GONE);
		} else {
			imgUserStatus.setVisibility(View.VISIBLE);
		}

		// An isLoggedIn of "1" gives the online icon; any other value gives the notification icon.
		if (DATA.ClientOrAgentArray.get(position).isLoggedIn.equals("1")) {
			imgUserStatus.setImageResource(R.drawable.icon_online);
		} else {
			imgUserStatus.setImageResource(R.drawable.icon_notification);
		}

		// position is final and captured by the listener, so a tap reads the user this row was
		// built for.
		imgUsersRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All selection fields are filled before startActivity, so none of them still
				// holds the previously tapped user when ProfileActivity is created.
				DATA.selectedUserId = DATA.ClientOrAgentArray.get(position).id;
				DATA.selectedUsePaymentInfo = DATA.ClientOrAgentArray.get(position).paymentInfo;
				DATA.selectedUserFname = DATA.ClientOrAgentArray.get(position).fName;
				DATA.selectedUserLname = DATA.ClientOrAgentArray.get(position).lName;
				DATA.selectedUserImgLink = DATA.ClientOrAgentArray.get(position).imgLink;
				DATA.selectedUserMood = DATA.ClientOrAgentArray.get(position).mood;

				Intent in = new Intent(activity, ProfileActivity.class);
				activity.startActivity(in);

			}
		});

		return row;
	}

}
