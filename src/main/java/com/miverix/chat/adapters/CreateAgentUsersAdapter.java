/*
 * Shows each client in DATA.allClientsToAssign as a row with name, mood, avatar and a checkbox,
 * and writes checkbox changes straight back into that list. Rows are recycled through a ViewHolder
 * kept in the view's tag. Each inflated view gets a single checked-change listener, which finds
 * its item through the position stored on the checkbox tag. Checking a box sets the client's
 * selected flag and status "1"; unchecking sets false and "0".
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

public class CreateAgentUsersAdapter extends ArrayAdapter<UserModel> {
	Activity activity;
	Typeface ubuntoRegular, ubuntoBold;
	/**
	 * Shared scratch field for the position read inside the listener; every checkbox change
	 * overwrites it.
	 */
	int getPosition;



	public CreateAgentUsersAdapter(Activity activity) {
		super(activity, R.layout.lay_users_row_create_agents,
				DATA.allClientsToAssign);
		this.activity = activity;
		ubuntoBold = Typeface.createFromAsset(activity.getAssets(),
				"fonts/ubunto_medium.ttf");
		ubuntoRegular = Typeface.createFromAsset(activity.getAssets(),
				"fonts/ubunto_regular.ttf");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when there is no view to recycle. Otherwise the holder saved on
		// the recycled view supplies its children.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.lay_users_row_create_agents,
					null);
			holder = new ViewHolder();

			holder.tvUsersRowNameCreateAgent = (TextView) convertView.findViewById(R.id.tvUsersRowNameCreateAgent);
			holder.tvUsersRowStatusCreateAgent = (TextView) convertView.findViewById(R.id.tvUsersRowStatusCreateAgent);
			holder.checkSelectContactCreateAgent = (CheckBox) convertView
					.findViewById(R.id.checkSelectContactCreateAgent);
			holder.imgUsersRowCreateAgent = (ImageView) convertView.findViewById(R.id.imgUsersRowCreateAgent);

			holder.tvUsersRowNameCreateAgent.setTypeface(ubuntoBold);
			holder.tvUsersRowStatusCreateAgent.setTypeface(ubuntoRegular);
			holder.checkSelectContactCreateAgent
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The tag holds the position last bound to this checkbox, so a
							// recycled view updates the client it currently shows, not the one it
							// was first built for.
							getPosition = (Integer) buttonView.getTag();
							DATA.allClientsToAssign.get(getPosition)
									.setSelected(buttonView.isChecked());

							if (buttonView.isChecked()) {
								
								DATA.allClientsToAssign.get(getPosition).status = "1";
							} else {
								
								DATA.allClientsToAssign.get(getPosition).status = "0";
							}
						}
					});
			convertView.setTag(holder);

			// Each child view is also stored under its own id as a keyed tag, next to the holder
			// in the default tag.
			convertView.setTag(R.id.tvUsersRowNameCreateAgent,
					holder.tvUsersRowNameCreateAgent);
			convertView.setTag(R.id.tvUsersRowStatusCreateAgent,
					holder.tvUsersRowStatusCreateAgent);
			convertView.setTag(R.id.checkSelectContactCreateAgent,
					holder.checkSelectContactCreateAgent);
			convertView.setTag(R.id.imgUsersRowCreateAgent,
					holder.imgUsersRowCreateAgent);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Must come before setChecked below. setChecked can fire the listener, which reads this
		// tag, and a stale tag would write this row's state into the previously shown client.
		holder.checkSelectContactCreateAgent.setTag(position);
		holder.tvUsersRowNameCreateAgent
				.setText(DATA.allClientsToAssign.get(position).fName
						+ " " + DATA.allClientsToAssign.get(position).lName);
		holder.tvUsersRowStatusCreateAgent
				.setText(DATA.allClientsToAssign.get(position).mood);
		UrlImageViewHelper.setUrlDrawable(holder.imgUsersRowCreateAgent,
				DATA.allClientsToAssign.get(position).imgLink,
				R.drawable.dummy_user_small);
		// Restores the box from the model. Any listener call this triggers writes the same value
		// back, keeping the selected flag and status in step.
		holder.checkSelectContactCreateAgent.setChecked(DATA.allClientsToAssign.get(position).isSelected());

		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only once per inflated view.
	 */
	static class ViewHolder {
		protected TextView tvUsersRowNameCreateAgent, tvUsersRowStatusCreateAgent;
		protected CheckBox checkSelectContactCreateAgent;
		protected ImageView imgUsersRowCreateAgent;
	}
}
