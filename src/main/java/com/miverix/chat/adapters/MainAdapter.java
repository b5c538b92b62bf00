/*
 * Shows one row per conversation. The constructor stores the passed list in DATA.allMainList and
 * also gives it to the base adapter, and getView reads every row through that static field. Each
 * row shows the sender's name and picture, a message preview that becomes "image" or "link" for
 * those kinds, the date and time, and a play icon chosen by the read flag.
 */
package com.miverix.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverix.chat.DATA;
import com.miverix.chat.R;
import com.miverix.chat.models.ConversationsModel;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class MainAdapter extends ArrayAdapter<ConversationsModel> {

	ImageView imgMainList;
	ImageView iconPlay;

	TextView tvMainListName;
	TextView tvMainListMsg;
	TextView tvMainListDateTime;
	TextView tvMainListNotification;

	Typeface ubuntoBold, ubuntoRegular;

	Activity activity;

	public MainAdapter(Activity activity,
			ArrayList<ConversationsModel> allMainList) {
		super(activity, R.layout.lay_main_list_row, allMainList);
		// getView reads DATA.allMainList, not the base adapter's list, so rows match the adapter's
		// items only while that field still refers to this list.
		DATA.allMainList=allMainList;
		this.activity = activity;
		this.ubuntoBold = Typeface.createFromAsset(activity.getAssets(),
				"fonts/ubunto_medium.ttf");
		this.ubuntoRegular = Typeface.createFromAsset(activity.getAssets(),
				"fonts/ubunto_regular.ttf");

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflate = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflate.inflate(R.layout.lay_main_list_row, null);

		imgMainList = (ImageView) row.findViewById(R.id.imgMainList);
		iconPlay = (ImageView) row.findViewById(R.id.iconPlay);

		System.out.println("--ids:"+DATA.allMainList.get(position).toID);

		tvMainListName = (TextView) row.findViewById(R.id.tvMainListName);
		tvMainListMsg = (TextView) row.findViewById(R.id.tvMainListMsg);
		tvMainListDateTime = (TextView) row.findViewById(R.id.tvMainListDateTime);
		tvMainListNotification = (TextView) row.findViewById(R.id.tvMainListNotification);
		tvMainListNotification.setText("");
		// The notification view is emptied and hidden on every row.
		tvMainListNotification.setVisibility(View.GONE);
		
		tvMainListName.setTypeface(ubuntoBold);
		tvMainListMsg.setTypeface(ubuntoRegular);
		tvMainListDateTime.setTypeface(ubuntoRegular);

		tvMainListName.setText(DATA.allMainList.get(position).fromFname + " " + DATA.allMainList.get(position).fromLname);
		UrlImageViewHelper.setUrlDrawable(imgMainList,
				DATA.allMainList.get(position).fromImgLink,
				R.drawable.dummy_user_small);

		// The truncation writes back into the shared model. A 30-character msg becomes its first
		// 18 characters plus "...", 21 in all. The next getView for that row cuts the same 18
		// characters and adds "..." again, so the text does not keep growing.
		if (DATA.allMainList.get(position).msg.length() > 18) {
			DATA.allMainList.get(position).msg = DATA.allMainList.get(position).msg.substring(0, 18);
			DATA.allMainList.get(position).msg = DATA.allMainList.get(position).msg + "...";
		}

		// isImage is checked before isUrl, so a message flagged as both shows "image". When
		// neither flag is "1", the stored preview text is shown.
		if (DATA.allMainList.get(position).isImage.equals("1")) {
			tvMainListMsg.setText("image");
		} else if (DATA.allMainList.get(position).isUrl.equals("1")) {
			tvMainListMsg.setText("link");
		} else {
			tvMainListMsg.setText(DATA.allMainList.get(position).msg);
		}
		
		
		tvMainListDateTime.setText(DATA.allMainList.get(position).dateTime);
		
		System.out.println("--is read "+DATA.allMainList.get(position).isRead);

		//check agar nae msg kuch ha or hit api sai hae tu usko dosra icon dain
		if (DATA.allMainList.get(position).isRead.equals("0")) {
			// Only an isRead of exactly "0" gets the red icon; any other value gets the plain one.
			iconPlay.setImageResource(R.drawable.ic_action_play_red);
		} else {
			iconPlay.setImageResource(R.drawable.ic_action_play);
		}
		
		return row;
	}
}
