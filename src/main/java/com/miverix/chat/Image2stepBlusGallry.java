/*
 * Previews the image named by DATA.imagePath and lets the user confirm, cancel or crop it. The
 * bitmap is decoded afresh in every onResume, so a path change made while the activity was away (a
 * crop result) shows up on return. Confirm sets DATA.isImageCaptured and then either just
 * finishes, when the chat or profile-update flag is set, or opens UsersList in forward mode.
 * Cancel, back and up clear the path and open ImagesCategoriesList. Crop hands the path to
 * CropImage, and onActivityResult writes a downsampled JPEG copy of the result into public DCIM.
 */
package com.miverix.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This activity previews the selected image before it is sent or passed back
 */
public class Image2stepBlusGallry extends SherlockFragmentActivity
{
	Bitmap myBitmap;
	ImageView imgstep2;
	Button btnStep2Ok, btnStep2Cancel;
	Activity activity;
	/**
	 * Request code that onActivityResult checks to recognise the result coming back from
	 * CropImage.
	 */
	static final int REQUEST_CODE_CROP_IMAGE = 2123;
	private BroadcastReceiver broadcastReceiver;
	CheckForUnreadMsg checkForUnreadMsg;
	ActionBar ab;

	protected void onStart()
	{
		super.onStart();
		// broadcastReceiver is assigned in onCreate, which always runs before onStart; each
		// registration here is matched by the unregister in onStop.
		registerReceiver(broadcastReceiver, new IntentFilter("com.miverix.chat"));
	}

	protected void onStop()
	{
		super.onStop();
		unregisterReceiver(broadcastReceiver);
	}

	protected void onDestroy()
	{
		super.onDestroy();
		if (myBitmap != null)
		{
			// Recycling frees the pixel memory, and nulling the field means it no longer refers to
			// a recycled bitmap.
			myBitmap.recycle();
			myBitmap = null;
		}
	}

	protected void onResume()
	{
		super.onResume();
		// Decoded at full resolution with no sampling. Android calls onActivityResult before
		// onResume, so after a crop this picks up the rescaled copy. decodeFile returns null for a
		// path it can't decode, which leaves the view empty.
		myBitmap = BitmapFactory.decodeFile(DATA.imagePath);
		imgstep2.setImageBitmap(myBitmap);
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_2_step_activity);
		activity = this;
		checkForUnreadMsg = new CheckForUnreadMsg(activity);
		ab = getSupportActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#505050"));
		ab.setBackgroundDrawable(colorDrawable);
		// Chooses the red launcher icon when CheckForUnreadMsg reports unread messages; the
		// receiver below repeats the same check on each broadcast.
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
		// The layout's view must be an AspectRationImageView, or this cast throws
		// ClassCastException.
		imgstep2 = (AspectRationImageView) findViewById(R.id.imgstep2);
		btnStep2Ok = (Button) findViewById(R.id.btnStep2Ok);
		btnStep2Cancel = (Button) findViewById(R.id.btnStep2Cancel);
		btnStep2Ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The chat and profile-update flows both just mark the image captured and finish.
				// Any other flow is treated as a forward and opens UsersList with the forward and
				// select-contact flags set.
				if (DATA.isFromChatActivity)
				{
					DATA.isImageCaptured = true;
					finish();
				} else if (DATA.isFromUpdateProfile)
				{
					DATA.isImageCaptured = true;
					finish();
				} else
				{
					DATA.isForward = true;
					DATA.isImageCaptured = true;
					DATA.isFromSelectContact = true;
					Intent intent = new Intent(activity, UsersList.class);
					startActivity(intent);
					finish();
				}
			}
		});
		btnStep2Cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Cancel drops the picked image and returns to the category list so another can be
				// chosen.
				DATA.isImageCaptured = false;
				DATA.imagePath = "";
				Intent intent = new Intent(activity, ImagesCategoriesList.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.confirm_send_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean mresult = true;
		if (item.getItemId() == android.R.id.home)
		{
			// Besides navigating up, up also clears the image state, resets
			// ChoosePictureDialog.isFromGlry and opens ImagesCategoriesList.
			NavUtils.navigateUpFromSameTask(this);
			DATA.isImageCaptured = false;
			DATA.imagePath = "";
			ChoosePictureDialog.isFromGlry = false;
			Intent intent = new Intent(activity, ImagesCategoriesList.class);
			startActivity(intent);
			finish();
		} else
		{
			switch (item.getItemId())
			{
				case R.id.action_crop:
				{
					runCropImage();
					mresult = true;
					break;
				}
				default:
					mresult = super.onOptionsItemSelected(item);
			}
		}
		return mresult;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		DATA.isImageCaptured = false;
		DATA.imagePath = "";
		Intent intent = new Intent(activity, ImagesCategoriesList.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The crop output comes back through onActivityResult, which replaces DATA.imagePath before
	 * the next onResume decodes it.
	 */
	private void runCropImage()
	{
		// create explicit intent
		Intent intent = new Intent(activity, CropImage.class);
		// tell CropImage activity to look for image to crop
		String filePath = DATA.imagePath;
		intent.putExtra("image-path", filePath);

		// don't let CropImage activity rescale the image
		intent.putExtra("scale", false);

		// no fixed aspect ratio
		intent.putExtra("aspectX", 0);
		intent.putExtra("aspectY", 0);

		// start activity CropImage with certain request code and listen
		// for result
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Other request codes and cancelled crops fall through to super with DATA left untouched.
		if (requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == RESULT_OK)
		{
			DATA.isImageCaptured = true;
			// CropImage returns the cropped file's path in the same "image-path" extra that was
			// used to send it.
			DATA.imagePath = data.getStringExtra("image-path");

			System.out.println("----output image path: " + DATA.imagePath);
			System.out.println("----output file uri: " + ChoosePictureDialog.outputFileUri);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			long tim = System.currentTimeMillis();
			// The name comes from the clock in ms: a reading of 123456 gives /image_123456.jpg.
			// The leading slash lets dir + imgName form a full path later.
			String imgName = "/image_" + tim + ".jpg";
			// Samples the crop down by a power of two against a 500x600 target;
			// calculateInSampleSize shows how the factor is chosen.
			Bitmap bp = decodeSampledBitmapFromPath(DATA.imagePath, 500, 600);
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File op = new File(dir, imgName);
			try
			{
				op.createNewFile();
				FileOutputStream fo = new FileOutputStream(op);
				// JPEG quality 90 out of 100; the stream is closed only when writing succeeds.
				bp.compress(Bitmap.CompressFormat.JPEG, 90, fo);
				fo.close();
				// From here on DATA.imagePath names the rescaled copy, not the crop output; if the
				// copy can't be written, it keeps naming the crop output.
				DATA.imagePath = dir + imgName;
				System.out.println("----image path after scaling: " + DATA.imagePath);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			ChoosePictureDialog.isFromGlry = false;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Decodes in two passes. The first, with inJustDecodeBounds, reads only the dimensions into
	 * options. The second decodes the pixels at the sample size that calculateInSampleSize derives
	 * from those dimensions.
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inPurgeable = true;
		options.inDensity = 1;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Doubles inSampleSize while both half-dimensions divided by it stay above the request.
	 * Example: 2000 wide by 3000 high with 500x600 requested gives halves of 1000 and 1500. At 1,
	 * 1500>600 and 1000>500, so it becomes 2. At 2, 500 is not above 500, so 2 is returned and the
	 * decode is 1000x1500. An image already within both limits gets 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
		{
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
			{
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
