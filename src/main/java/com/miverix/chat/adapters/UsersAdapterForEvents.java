/*
 * Lists users from DATA.ClientOrAgentArray with a checkbox on each row for picking people, and
 * reuses rows through a ViewHolder kept in the view's tag. Ticking a box writes the choice back to
 * that user's model, both as its selected flag and as status "1" or "0". The selection therefore
 * lives in the shared list rather than in the views, and it survives row reuse.
 */
package com.miverix.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverix.chat.DATA;
import com.miverix.chat.R;
import com.miverix.chat.models.UserModel;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class UsersAdapterForEvents extends ArrayAdapter<UserModel> {

	Typeface ubuntoBold, ubuntoRegular;
	/**
	 * Holds the position read from the most recently changed checkbox, and it is shared by the
	 * listeners of all rows.
	 */
	int getPosition;
	Activity activity;

	public UsersAdapterForEvents(Activity activity) {
		super(activity, R.layout.lay_users_row_events, DATA.ClientOrAgentArray);
		this.activity = activity;
		this.ubuntoBold = Typeface.createFromAsset(activity.getAssets(), "fonts/ubunto_medium.ttf");
		this.ubuntoRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/ubunto_regular.ttf");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// By using convertView and viewHolder pattern to improve ListView performance
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.lay_users_row_events, null);

			viewHolder = new ViewHolder();

			viewHolder.tvUsersRowName = (TextView) convertView.findViewById(R.id.tvUsersRowName);
			viewHolder.tvUsersRowStatus = (TextView) convertView.findViewById(R.id.tvUsersRowStatus);
			viewHolder.checkSelectContact = (CheckBox) convertView.findViewById(R.id.checkSelectContact);
			viewHolder.imgUsersRow = (ImageView) convertView.findViewById(R.id.imgUsersRow);

			viewHolder.tvUsersRowName.setTypeface(ubuntoBold);
			viewHolder.tvUsersRowStatus.setTypeface(ubuntoRegular);

			viewHolder.checkSelectContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// The position comes from the checkbox tag rather than a captured value,
					// because a reused checkbox stands for different positions over time.
					getPosition = (Integer) buttonView.getTag();
					DATA.ClientOrAgentArray.get(getPosition).setSelected(buttonView.isChecked());

					// status mirrors the check state: "1" when ticked, "0" when not.
					if (buttonView.isChecked()) {
						DATA.ClientOrAgentArray.get(getPosition).status = "1";
					} else {
						DATA.ClientOrAgentArray.get(getPosition).status = "0";
					}

				}
			});

			convertView.setTag(viewHolder);
			// Each view is also stored under its own id key, but only the plain tag holding the
			// holder is read back here.
			convertView.setTag(R.id.tvUsersRowName, viewHolder.tvUsersRowName);
			convertView.setTag(R.id.tvUsersRowStatus, viewHolder.tvUsersRowStatus);
			convertView.setTag(R.id.checkSelectContact, viewHolder.checkSelectContact);
			convertView.setTag(R.id.imgUsersRow, viewHolder.imgUsersRow);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The tag must be set before setChecked below. setChecked can fire the listener, and with
		// a stale tag it would write this row's state into the user the reused row showed before.
		viewHolder.checkSelectContact.setTag(position);

		viewHolder.tvUsersRowName.setText(DATA.ClientOrAgentArray.get(position).fName + " " + DATA.ClientOrAgentArray.get(position).lName);
		viewHolder.tvUsersRowStatus.setText(DATA.ClientOrAgentArray.get(position).mood);

		UrlImageViewHelper.setUrlDrawable(viewHolder.imgUsersRow, DATA.ClientOrAgentArray.get(position).imgLink, R.drawable.dummy_user_small);

		// The check state is restored from the model, so a row scrolled away and back keeps its
		// tick.
		viewHolder.checkSelectContact.setChecked(DATA.ClientOrAgentArray.get(position).isSelected());
		return convertView;
	}

	static class ViewHolder {
		protected TextView tvUsersRowName;
		protected TextView tvUsersRowStatus;
		protected CheckBox checkSelectContact;
		protected ImageView imgUsersRow;
	}
}
