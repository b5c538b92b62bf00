/*
 * Builds one list row per event from the shared DATA.allEvents list, which is also the list handed
 * to the base adapter. The constructor loads two typefaces once. Each getView call inflates a new
 * row, styles its four texts and fills them with the name, a shortened detail line and the two
 * halves of startDateTime.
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
import android.widget.TextView;

import com.miverix.chat.DATA;
import com.miverix.chat.R;
import com.miverix.chat.models.EventsModel;

public class EventsAdapter extends ArrayAdapter<EventsModel> {
	
	Typeface ubuntoBold, ubuntoRegular;
	SharedPreferences prefs;
	
	TextView tvEventName;
	TextView tvEventWithUser;
	TextView tvEventDateTime;
	TextView tvEventTime;
	
	Activity activity;
	
	
	public EventsAdapter(Activity activity){
		super(activity, R.layout.lay_events_row, DATA.allEvents);
		
		this.activity=activity;
		this.prefs = activity.getSharedPreferences("clothingPrefs", Context.MODE_PRIVATE);
		this.ubuntoBold = Typeface.createFromAsset(activity.getAssets(), "fonts/ubunto_medium.ttf");
		this.ubuntoRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/ubunto_regular.ttf");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflate = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not used, so the TextView fields
		// refer only to the most recently built row.
		View row = inflate.inflate(R.layout.lay_events_row, null);
		
		tvEventName= (TextView)row.findViewById(R.id.tvEventName);
		tvEventWithUser= (TextView)row.findViewById(R.id.tvEventWithUser);
		tvEventDateTime= (TextView)row.findViewById(R.id.tvEventDateTime);
		tvEventTime= (TextView)row.findViewById(R.id.tvEventTime);
		
		
		tvEventName.setTypeface(ubuntoBold);
		tvEventWithUser.setTypeface(ubuntoRegular);
		tvEventDateTime.setTypeface(ubuntoRegular);
		tvEventTime.setTypeface(ubuntoRegular);
		
		tvEventName.setText(DATA.allEvents.get(position).eventName);
		String shortEventDetail=DATA.allEvents.get(position).eventDetails;
		// Details longer than 20 characters are cut to their first 20. The "..." on the next step
		// is added in every case, so a 5-character detail shows as those 5 characters followed by
		// "...".
		if(shortEventDetail.length()>20){
			shortEventDetail=shortEventDetail.substring(0,20);
		}
		shortEventDetail=shortEventDetail+"...";
		tvEventWithUser.setText(shortEventDetail);
		
		// startDateTime needs a space. The text before it goes to the date view and the text after
		// it to the time view. With no space, sp has one element and sp[1] throws.
		String[]sp=DATA.allEvents.get(position).startDateTime.split(" ");
		tvEventDateTime.setText(sp[0]);
		tvEventTime.setText(sp[1]);
		
		return row;
	}

}
