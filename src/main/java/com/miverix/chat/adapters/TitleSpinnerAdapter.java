/*
 * Backs a spinner with a static list kept in DATA, reading each row's title and icon afresh on
 * every getView call.
 */
package com.miverix.chat.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miverix.chat.DATA;
import com.miverix.chat.R;
import com.miverix.chat.models.TitleSpinnerModel;

/**
 * Rows come from DATA.spinnerTitles: each shows its title with its icon on the left.
 */
public class TitleSpinnerAdapter extends ArrayAdapter<TitleSpinnerModel> {

	public TitleSpinnerAdapter(Activity activity) {
		// ArrayAdapter keeps the list it is given, so changes to DATA.spinnerTitles show after
		// notifyDataSetChanged.
		super(activity, R.layout.lay_simple_list_item, DATA.spinnerTitles);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses ArrayAdapter's row, which requires the layout's root to be a TextView. The text
		// it set is then replaced with the title.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(DATA.spinnerTitles.get(position).title);
		// The icon is a drawable resource id drawn on the left. The zeros leave the other sides
		// empty.
		row.setCompoundDrawablesWithIntrinsicBounds(DATA.spinnerTitles.get(position).icon, 0, 0, 0);
		return row;
	}
}
