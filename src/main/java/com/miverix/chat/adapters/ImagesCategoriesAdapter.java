/*
 * Renders category grid cells from DATA.allCategories, which is also the base adapter's list. Each
 * cell gets the category image by URL and a bold name, shortened when long.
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
import com.miverix.chat.models.ImagesCategoriesModel;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class ImagesCategoriesAdapter extends ArrayAdapter<ImagesCategoriesModel> {
	
	Typeface ubuntoBold;
	ImageView imgcatIcon;
	TextView tvCatName;
	/**
	 * Shared across getView calls, and each call overwrites it before it is read.
	 */
	String categoryDisplayName ="";
	
	Activity activity;

	public ImagesCategoriesAdapter(Activity activity) {
		super(activity, R.layout.gridview_item,DATA.allCategories);
		
		this.activity=activity;
		this.ubuntoBold = Typeface.createFromAsset(activity.getAssets(), "fonts/ubunto_medium.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflate = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh cell is inflated for every position, and convertView is not used.
		View row = inflate.inflate(R.layout.gridview_item, null);
		
		imgcatIcon= (ImageView)row.findViewById(R.id.picture);
		tvCatName=(TextView)row.findViewById(R.id.text);
		tvCatName.setTypeface(ubuntoBold);
		
		
		UrlImageViewHelper.setUrlDrawable(imgcatIcon, DATA.allCategories.get(position).categoryImage,R.drawable.ic_action_picture);
		
		categoryDisplayName= DATA.allCategories.get(position).categoryName;
		// Names over 22 characters are cut to 13 and given "...", 16 characters in all. Shorter
		// names pass unchanged: a 20-character name shows whole, while a 23-character name shows
		// its first 13 characters and "...".
		if(categoryDisplayName.length()>22){
			categoryDisplayName=categoryDisplayName.substring(0, 13);
			categoryDisplayName=categoryDisplayName+"...";
		}
		tvCatName.setText(categoryDisplayName);
		
		return row;
	}

}
