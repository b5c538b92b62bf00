/*
 * Shows a grid of gallery images and keeps the action-bar icon in step with whether unread
 * messages exist. The icon is set once in onCreate and again on every broadcast with action
 * "com.miverix.chat", which arrive only between onStart (register) and onStop (unregister).
 * Tapping a cell copies the chosen image URL and position into the static DATA fields, then opens
 * FullSizeImageActivity. getImagesGallery loads the user's gallery from the server into
 * DATA.allImagesGallery and rebuilds the grid adapter. Back and Up both restart
 * ImagesCategoriesList and finish this activity.
 */
package com.miverix.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miverix.chat.adapters.ImageAdapter;
import com.miverix.chat.models.ImagesGalleryModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagesGallery extends SherlockFragmentActivity{

	/**
	 * Set to this in onCreate so the anonymous listeners and HTTP callbacks below can use it as
	 * their Context.
	 */
	Activity activity;
	SharedPreferences prefs;
	GridView gridview;
	AsyncHttpClient client;
	/**
	 * Hold the "status" and "msg" fields of the last parsed gallery response; they start as empty
	 * strings.
	 */
	String status = "", msg = "";
	JSONObject jsonObject;
	JSONArray imagesArray;
	CheckForUnreadMsg checkForUnreadMsg;
	ActionBar ab;
	/**
	 * Assigned in onCreate, which the lifecycle runs before onStart, so registerReceiver never
	 * gets a receiver that has not been created yet.
	 */
	private BroadcastReceiver broadcastReceiver;

	@Override
	protected void onStart() {
		super.onStart();
		
		registerReceiver(broadcastReceiver, new IntentFilter("com.miverix.chat"));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Unregistering here pairs with the registration in onStart, so the icon only updates
		// while the activity is visible.
		unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_images_grid);

		activity = this;
		client = new AsyncHttpClient();
		// Same preferences file that Login writes the user's "id" into; getImagesGallery reads
		// that id.
		prefs = getSharedPreferences("clothingPrefs", Context.MODE_PRIVATE);

		checkForUnreadMsg = new CheckForUnreadMsg(activity);
		
		gridview = (GridView) findViewById(R.id.gridview);
		// The grid gets an adapter straight away; getImagesGallery later swaps in a fresh one once
		// new data arrives.
		gridview.setAdapter(new ImageAdapter(this));

		ab = getSupportActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#505050"));
		ab.setBackgroundDrawable(colorDrawable);
		ab.setTitle(DATA.selectedCategoryName);

		// Red launcher icon when the unread check reports messages, the normal icon otherwise; the
		// receiver below repeats this same choice.
		if (checkForUnreadMsg.checkForUnreadMsgs()) {
			ab.setIcon(R.drawable.ic_launcher_red);
		}
		else{
			ab.setIcon(R.drawable.ic_launcher);
		}
		
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				
				if (checkForUnreadMsg.checkForUnreadMsgs()) {
					ab.setIcon(R.drawable.ic_launcher_red);
				}
				else{
					ab.setIcon(R.drawable.ic_launcher);
				}
				
			}
		};
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The clicked position is used as an index into DATA.allImagesGalleryFiltered, so
				// this only works while the adapter's positions line up with that list.
				DATA.galleryImageUrl = DATA.allImagesGalleryFiltered.get(position).img;
				DATA.selectedGalleryImagePosition = position;
				Intent intent = new Intent(activity, FullSizeImageActivity.class);
				startActivity(intent);
				// Finishing here keeps the gallery off the back stack once the full-size image is
				// opened.
				finish();
			}
		});

	}

	private void getImagesGallery(){
		// Request URL is mainUrl + "gallery/" + the stored user id; with no id stored the path
		// simply ends in "gallery/".
		client.get(DATA.mainUrl+"gallery/"+prefs.getString("id", ""),new AsyncHttpResponseHandler() {

			@Override
			@Deprecated
			public void onFailure(int statusCode, Throwable error, String content) {
				// Failures are only logged; no toast is shown and the grid keeps its current
				// adapter.
				super.onFailure(statusCode, error, content);
				System.out.println("--failur code in get images gallery: "+statusCode);
				System.out.println("-content in get images gallery: "+content);
				System.out.println("--throable error in get images gallery: "+error);
			}

			@Override
			public void onSuccess(String response) {

				System.out.println("--response in get images gallery: "+response);
				try {
					jsonObject = new JSONObject(response);
					status = jsonObject.getString("status");
					msg = jsonObject.getString("msg");

					// Any status other than "success" shows a generic toast; the server's msg is
					// read but not displayed.
					if (status.equals("success")) {
						// getString returns the array's JSON text, which is then parsed again into
						// a JSONArray.
						String galleryStr = jsonObject.getString("gallery");
						imagesArray = new JSONArray(galleryStr);
						ImagesGalleryModel temp;
						// A new list replaces the old one on each call, so results never build up
						// across repeated loads.
						DATA.allImagesGallery = new ArrayList<ImagesGalleryModel>();
						
						for (int i = 0; i < imagesArray.length(); i++) {
							temp = new ImagesGalleryModel();
							temp.id = imagesArray.getJSONObject(i).getString("id");
							// Spaces become %20 before the base URL is prepended, e.g. "red
							// dress.jpg" becomes galleryImageBaseUrl + "red%20dress.jpg".
							String imagename = imagesArray.getJSONObject(i).getString("img").replace(" ", "%20");
							temp.img = DATA.galleryImageBaseUrl+imagename;
							temp.categoryName = imagesArray.getJSONObject(i).getString("categoryName");
							DATA.allImagesGallery.add(temp);
						}
						// A new adapter makes the grid rebuild from the refreshed data.
						gridview.setAdapter(new ImageAdapter(activity));
					}
					else{

						Toast.makeText(activity, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
					}
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == android.R.id.home) {
			// Besides the platform Up navigation, ImagesCategoriesList is started explicitly and
			// this activity is finished.
			NavUtils.navigateUpFromSameTask(this);
			Intent intent = new Intent(activity, ImagesCategoriesList.class);
			startActivity(intent);
			finish();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Returns true as soon as any network from getAllNetworkInfo is CONNECTED, and false if the
	 * manager or the array is null; it reads the activity field, so it must be called after
	 * onCreate.
	 */
	public boolean isConnectedToInternet(){
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}

		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back also starts ImagesCategoriesList and finishes this activity, mirroring the Up
		// button.
		super.onBackPressed();
		Intent intent = new Intent(activity, ImagesCategoriesList.class);
		startActivity(intent);
		finish();
	}
}
