/*
 * Shows the image gallery's categories in a grid and opens the images of the tapped category. On
 * each onResume, when some network is connected, it fetches the gallery from the server. The
 * response rebuilds DATA.allImagesGallery and DATA.allCategories and then sets a new
 * ImagesCategoriesAdapter on the grid. A tap reads the category at that position from
 * DATA.allCategories, filters DATA.allImagesGallery by name into DATA.allImagesGalleryFiltered,
 * starts ImagesGallery and finishes this activity.
 */
package com.miverix.chat;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.miverix.chat.adapters.ImagesCategoriesAdapter;
import com.miverix.chat.models.ImagesCategoriesModel;
import com.miverix.chat.models.ImagesGalleryModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is creating list of all images categories
 */
public class ImagesCategoriesList extends SherlockFragmentActivity
{
	Activity activity;
	GridView gridview;
	ImagesCategoriesAdapter imagesCategoriesAdapter;
	AsyncHttpClient client;
	ProgressDialog pd;
	JSONObject jsonObject;
	JSONArray imagesArray, categoriesArray;
	String status = "", msg = "";
	SharedPreferences prefs;
	CheckForUnreadMsg checkForUnreadMsg;
	ActionBar ab;
	private BroadcastReceiver broadcastReceiver;

	protected void onStart()
	{
		super.onStart();
		// The receiver is created in onCreate. Registration is paired with onStop and refreshes
		// the unread icon on "com.miverix.chat" broadcasts.
		registerReceiver(broadcastReceiver, new IntentFilter("com.miverix.chat"));
	}

	protected void onStop()
	{
		super.onStop();
		unregisterReceiver(broadcastReceiver);
	}

	protected void onResume()
	{
		super.onResume();
		// Reloads on every return to the screen, not just the first. With no connected network,
		// any earlier lists and adapter stay as they were.
		if (isConnectedToInternet())
			getImagesGallery();
		else
			Toast.makeText(activity, "Internet connection failure, Can't get Images Gallery", Toast.LENGTH_SHORT).show();
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_imges_catogories_new);
		activity = this;
		checkForUnreadMsg = new CheckForUnreadMsg(activity);
		gridview = (GridView) findViewById(R.id.gridview);
		client = new AsyncHttpClient();
		prefs = getSharedPreferences("clothingPrefs", MODE_PRIVATE);
		ab = getSupportActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#505050"));
		ab.setBackgroundDrawable(colorDrawable);
		// Shown when a request starts and dismissed in both the success and the failure callback.
		pd = new ProgressDialog(activity);
		pd.setMessage("Loading BLU'S Gallery...");
		if (checkForUnreadMsg.checkForUnreadMsgs())
			ab.setIcon(R.drawable.ic_launcher_red);
		else
			ab.setIcon(R.drawable.ic_launcher);

		broadcastReceiver = new BroadcastReceiver()
		{
			public void onReceive(Context arg0, Intent arg1)
			{
				if (checkForUnreadMsg.checkForUnreadMsgs())
					ab.setIcon(R.drawable.ic_launcher_red);
				else
					ab.setIcon(R.drawable.ic_launcher);
			}
		};
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// The grid position indexes DATA.allCategories directly, so the adapter must
				// present the categories in that list's order.
				DATA.selectedCategoryName = DATA.allCategories.get(position).categoryName;
				// DATA.allImagesGalleryFiltered is filled before ImagesGallery is started.
				filter(DATA.selectedCategoryName);
				Intent intent = new Intent(activity, ImagesGallery.class);
				startActivity(intent);
				finish();
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean mresult;
		if (item.getItemId() == android.R.id.home)
		{
			NavUtils.navigateUpFromSameTask(this);
			mresult = true;
		} else
		{
			mresult = super.onOptionsItemSelected(item);
		}
		return mresult;
	}

	private void getImagesGallery()
	{
		pd.show();
		// The URL is DATA.mainUrl + "gallery/" + the "id" preference, with "" as its default.
		client.get(DATA.mainUrl + "gallery/" + prefs.getString("id", ""), new AsyncHttpResponseHandler()
		{
			@Override
			@Deprecated
			public void onFailure(int statusCode, Throwable error, String content)
			{
				super.onFailure(statusCode, error, content);
				System.out.println("--failur code in get images gallery: " + statusCode);
				System.out.println("-content in get images gallery: " + content);
				System.out.println("--throable error in get images gallery: " + error);
				pd.dismiss();
			}

			@Override
			public void onSuccess(String response)
			{
				System.out.println("--response in get images gallery: " + response);
				// Dismissed before parsing, so a JSONException cannot leave the dialog showing.
				pd.dismiss();
				try
				{
					jsonObject = new JSONObject(response);
					status = jsonObject.getString("status");
					msg = jsonObject.getString("msg");
					if (status.equals("success"))
					{
						// "gallery" holds a JSON array encoded as a string, so it is parsed a
						// second time; the "cateory" key below is read directly as an array.
						String galleryStr = jsonObject.getString("gallery");
						imagesArray = new JSONArray(galleryStr);
						// The lists are replaced rather than appended, so each load starts fresh.
						// A JSONException partway leaves them partly filled and sets no new
						// adapter.
						DATA.allImagesGallery = new ArrayList<ImagesGalleryModel>();
						for (int i = 0; i < imagesArray.length(); i++)
						{
							ImagesGalleryModel temp = new ImagesGalleryModel();
							temp.id = imagesArray.getJSONObject(i).getString("id");
							// Only spaces are escaped: "blue shirt.jpg" becomes "blue%20shirt.jpg"
							// before the base URL is prepended.
							String imagename = imagesArray.getJSONObject(i).getString("img").replace(" ", "%20");
							temp.img = DATA.galleryImageBaseUrl + imagename;
							temp.categoryName = imagesArray.getJSONObject(i).getString("categoryName");
							System.out.println("--img link: " + temp.img);
							DATA.allImagesGallery.add(temp);
						}
						categoriesArray = jsonObject.getJSONArray("cateory");
						DATA.allCategories = new ArrayList<ImagesCategoriesModel>();
						for (int i = 0; i < categoriesArray.length(); i++)
						{
							ImagesCategoriesModel category = new ImagesCategoriesModel();
							category.categoryId = categoriesArray.getJSONObject(i).getString("id");
							category.categoryName = categoriesArray.getJSONObject(i).getString("name");
							category.categoryImage = categoriesArray.getJSONObject(i).getString("categoryImg");
							DATA.allCategories.add(category);
						}
						// The adapter is given only the activity and is created after
						// DATA.allCategories is complete.
						imagesCategoriesAdapter = new ImagesCategoriesAdapter(activity);
						gridview.setAdapter(imagesCategoriesAdapter);
					} else
					{
						// A non-success status leaves the DATA lists and the grid unchanged.
						Toast.makeText(activity, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. A missing
	 * service or a null array gives false.
	 */
	public boolean isConnectedToInternet()
	{
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Keeps the images whose category name equals charText, ignoring case in the default locale,
	 * so "Shirts" keeps no images of "T-Shirts". charText must not be null.
	 */
	public void filter(String charText)
	{
		// A new list on each call replaces the previous filter result rather than adding to it.
		DATA.allImagesGalleryFiltered = new ArrayList<ImagesGalleryModel>();
		charText = charText.toLowerCase(Locale.getDefault());
		System.out.println("---allShopssize: " + DATA.allImagesGallery.size());
		for (ImagesGalleryModel temp : DATA.allImagesGallery)
		{
			if (temp.categoryName.toLowerCase(Locale.getDefault()).equals(charText))
				DATA.allImagesGalleryFiltered.add(temp);
		}
	}
}
