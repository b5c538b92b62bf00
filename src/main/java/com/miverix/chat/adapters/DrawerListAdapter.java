/*
 * Fills the navigation drawer with one row per item, showing its text in the regular face and its
 * icon. The row count comes from the shared drawer list, while each row's content comes from a
 * private copy of the list given to the constructor.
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
import com.miverix.chat.models.DrawerListModel;

import java.util.ArrayList;
import java.util.List;

public class DrawerListAdapter extends ArrayAdapter<DrawerListModel> {
	Activity activity;
	List<DrawerListModel> allDrawerItems;
	Typeface ubuntoRegular, ubuntoBold;
	ArrayList<DrawerListModel> allItemsOrigion;
	TextView tvDrawerRowItem;
	ImageView imgDrawerRowItem;

	public DrawerListAdapter(Activity activity,
			List<DrawerListModel> allDrawerItems) {
		// getCount follows DATA.allDrawerItems, but getView reads allItemsOrigion. Both lists need
		// at least the same length, or a position will fall outside the copy.
		super(activity, R.layout.lay_drawerlist_row, DATA.allDrawerItems);
		this.activity = activity;
		this.allDrawerItems = allDrawerItems;
		allItemsOrigion = new ArrayList<DrawerListModel>();
		// The copy is taken once, so later changes to the passed list do not reach the rendered
		// rows.
		allItemsOrigion.addAll(allDrawerItems);
		ubuntoBold = Typeface.createFromAsset(activity.getAssets(),
				"fonts/ubunto_medium.ttf");
		ubuntoRegular = Typeface.createFromAsset(activity.getAssets(),
				"fonts/ubunto_regular.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every call inflates a fresh row and ignores convertView; the view fields are overwritten
		// with this row's children.
		convertView = inflater.inflate(R.layout.lay_drawerlist_row, null);
		tvDrawerRowItem = (TextView) convertView
				.findViewById(R.id.tvDrawerRowItem);
		imgDrawerRowItem = (ImageView) convertView
				.findViewById(R.id.imgDrawerRowItem);
		tvDrawerRowItem.setTypeface(ubuntoRegular);

		tvDrawerRowItem.setText(allItemsOrigion.get(position).itemText);
		imgDrawerRowItem.setImageResource(allItemsOrigion.get(position).itemImageID);
		return convertView;
	}

}
