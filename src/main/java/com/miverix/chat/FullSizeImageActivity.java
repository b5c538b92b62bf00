/*
 * Shows an image full screen, either as a swipeable pager over the filtered gallery list or as one
 * decoded bitmap. Which mode is used depends on static flags in DATA. In pager mode, page changes
 * store the current URL in DATA.galleryImageUrl. The send action then starts a Download task that
 * shares the progress dialog. setResults takes a folder and a file name, re-encodes that file as
 * JPEG, and then either opens the square cropper for a profile update or moves on to
 * Image2stepBlusGallry. The cropped result is decoded again and saved under DCIM with a
 * timestamped name, and DATA.imagePath is left pointing at it. Back and Up return to the chat, or
 * else reopen ImagesGallery.
 */
package com.miverix.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.miverix.chat.adapters.CustomPagerAdapter;
import com.miverix.chat.services.AsyncByteToBitmap;
import com.miverix.chat.webservices.Download;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FullSizeImageActivity extends SherlockFragmentActivity {
	GestureImageView imgFullSizeImage;
	Bitmap bmp,bmp1;
	Activity activity;
	TextView tvFullImageCount;
	ActionBar ab;
	Button btnFullImagePrev, btnFullImageNext;
	ProgressDialog pd;
	AsyncHttpClient client;
	SharedPreferences prefs;
	String status, msg;
	ViewPager mPager;
	CustomPagerAdapter customPagerAdapter;
	String[] urls = null;
	CheckForUnreadMsg checkForUnreadMsg;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clearing isForMineImage means the next single-image visit decodes a local file instead
		// of loading the path as a URL.
		DATA.isForMineImage = false;
		if (DATA.isFromChatActivity) {
			finish();
		}else{
			Intent intent = new Intent(activity, ImagesGallery.class);
			startActivity(intent);
			finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_gallery_fullsize);
		activity = this;
		client = new AsyncHttpClient();
		prefs = getSharedPreferences("clothingPrefs", Context.MODE_PRIVATE);
		imgFullSizeImage = (GestureImageView) findViewById(R.id.imgFullSizeImage);
		checkForUnreadMsg = new CheckForUnreadMsg(activity);
		mPager = (ViewPager) findViewById(R.id.pager);
		
		ab = getSupportActionBar();
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#E6000000"));
		ab.setBackgroundDrawable(colorDrawable);
		ab.setTitle("Gallery");
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		// The red launcher icon marks unread messages, and this is checked only once, in onCreate.
		if (checkForUnreadMsg.checkForUnreadMsgs()) {
			ab.setIcon(R.drawable.ic_launcher_red);
		}else{
			ab.setIcon(R.drawable.ic_launcher);
		}
		
		pd = new ProgressDialog(activity);
		pd.setMessage("Attaching Picture...");
		pd.setCanceledOnTouchOutside(false);
		
		if (DATA.isFromGallery || DATA.isFromChatActivityImageSelect) {
			
			mPager.setVisibility(View.VISIBLE);
			imgFullSizeImage.setVisibility(View.GONE);
			// urls is filled in list order, so a page position equals the index in
			// allImagesGalleryFiltered, and selectedGalleryImagePosition picks the opening page.
			urls = new String[DATA.allImagesGalleryFiltered.size()];
			for (int i = 0; i < DATA.allImagesGalleryFiltered.size(); i++) {
				urls[i] = DATA.allImagesGalleryFiltered.get(i).img;
			}
			
			customPagerAdapter = new CustomPagerAdapter(activity,urls);
		
			mPager.setPageTransformer(true, new DepthPageTransformer());
			mPager.setAdapter(customPagerAdapter);
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Positions index urls directly, so the page the user lands on becomes the
					// image that the send action downloads.
					DATA.galleryImageUrl = urls[position];
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			// Keeps up to three pages alive on each side of the current one, trading memory for
			// smoother swipes.
			mPager.setOffscreenPageLimit(3);
			mPager.setCurrentItem(DATA.selectedGalleryImagePosition, true);
		}else{
			imgFullSizeImage.setVisibility(View.VISIBLE);
			mPager.setVisibility(View.GONE);
			// Decodes at a sample size aimed at 500 by 600. When isForMineImage is set, the path
			// is instead loaded as a URL with camicon as the placeholder.
			bmp1 = decodeSampledBitmapFromPath(DATA.selectedImagePath, 500, 600);
			if (DATA.isForMineImage) {
				UrlImageViewHelper.setUrlDrawable(imgFullSizeImage, DATA.selectedImagePath, R.drawable.camicon);
			}else{
				imgFullSizeImage.setImageBitmap(bmp1);
			}
		}
		
		// Cancelling the dialog, for example with Back, cancels the running Download through the
		// field d, which the send action assigns.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				d.cancel(true);
			}
		});
	}
	
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			if (DATA.isFromChatActivity) {
				finish();
			}else{
				Intent intent = new Intent(activity, ImagesGallery.class);
				startActivity(intent);
				finish();
			}
		} else {
			switch (item.getItemId()) {
			case R.id.action_send:
				// A new Download is created on each press because an AsyncTask runs only once. It
				// is kept in d so the cancel listener can reach it.
				d = new Download(activity, DATA.galleryImageUrl, pd);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// From Honeycomb on, execute runs tasks one at a time, so the thread pool
					// executor lets this download run alongside other tasks.
					d.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				}else{
					d.execute("");
				}
				// falls through to the default handling
				
			default:
				handled = super.onOptionsItemSelected(item);
			}
		}
		
		return handled;
	}
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getSupportMenuInflater();
	
	// The send item exists only in pager mode. Its title becomes SET for a profile update and SEND
	// from chat, and SEND wins when both flags are set.
	if (DATA.isFromGallery || DATA.isFromChatActivityImageSelect) {
		inflater.inflate(R.menu.send_image_actions, menu);
		if (DATA.isFromUpdateProfile) {
			menu.findItem(R.id.action_send).setTitle("SET");
		}
		if (DATA.isFromChatActivity) {
			menu.findItem(R.id.action_send).setTitle("SEND");
		}
		
	}
		return super.onCreateOptionsMenu(menu);
}

	/**
	 * This is a two-pass decode. The first pass reads only the dimensions into options, and the
	 * second decodes at the computed sample size. The result is null if the file cannot be
	 * decoded.
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path,int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        return bmp;
	}
    /**
     * The ratio comes from the shorter side only. For example, 2000x1500 against 500x600 gives
     * round(1500/600)=round(2.5)=3, while 1000x800 gives round(800/600)=1. A 1200x200 image gives
     * round(0.33)=0, which the decoder treats like 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }
        return inSampleSize;
}
    
    Download d;
    /**
     * Starts a binary GET that accepts only PNG and JPEG and hands the bytes to AsyncByteToBitmap.
     * It replaces the shared client and returns the current bmp field immediately, before the
     * download finishes.
     */
    private Bitmap DownloadImage(String img_link) {
		client = new AsyncHttpClient();
		String[] allowedContentTypes = new String[] { "image/png", "image/jpeg" };
		client.get(img_link, new BinaryHttpResponseHandler(allowedContentTypes) {

					@Override
					public void onSuccess(byte[] fileData) {
						AsyncByteToBitmap byteToBitmap = new AsyncByteToBitmap(activity, fileData);
						byteToBitmap.execute("");
					}
				});
		return bmp;
	}
    public void setResults(File dir, String imageName){
    	pd.dismiss();
    	// op is joined by the File constructor, but DATA.imagePath is plain string concatenation.
    	// They name the same file only when imageName begins with a separator, and then the file
    	// is decoded and rewritten in place.
    	File op = new File(dir, imageName);
		DATA.imagePath = dir + imageName;
		System.out.println("----image path after scaling: "+ DATA.imagePath);
		bmp = decodeSampledBitmapFromPath(DATA.imagePath, 500, 600);
		try{
			op.createNewFile();
			FileOutputStream fo;
			fo = new FileOutputStream(op);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fo);
			// Set only after compress returns, so an IOException from creating or opening the file
			// leaves the flag unchanged.
			DATA.isImageCaptured = true;
			fo.close();
		}catch (IOException e){
			e.printStackTrace();
		}
		// A profile update goes to the cropper and keeps this screen open for its result. Every
		// other flow moves on and closes this screen.
		if (DATA.isFromUpdateProfile) {
			runCropImage();
		}else{
			Intent intent = new Intent(activity, Image2stepBlusGallry.class);
			startActivity(intent);
			finish();
		}
    }
    /**
     * Matched in onActivityResult to recognise the cropper's reply.
     */
    private int REQUEST_CODE_CROP_IMAGE = 4520;
    private void runCropImage() {
		// create explicit intent
		Intent intent = new Intent(activity, CropImage.class);
		// tell cropper where to load/save image
		String filePath = DATA.imagePath;
		intent.putExtra(CropImage.IMAGE_PATH, filePath);
		intent.putExtra(CropImage.SCALE, false);
		// aspectX and aspectY of 1 request a square selection.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// start activity CropImage with certain request code and listen
		// for result
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// if the crop returned an image
    	if (requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == RESULT_OK) {

    		DATA.isImageCaptured = true;
			// The cropper returns the cropped file's path. It is decoded at reduced size and
			// copied into DCIM, and DATA.imagePath is then moved to that copy.
			DATA.imagePath = data.getStringExtra(CropImage.IMAGE_PATH);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			long tim = System.currentTimeMillis();
			// The millisecond timestamp makes the name unique per call, and the leading slash
			// keeps dir + imageName a valid path.
			String imageName = "/image_" + tim + ".jpg";
			Bitmap bp = decodeSampledBitmapFromPath(DATA.imagePath, 500, 600);
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File op = new File(dir, imageName);
			DATA.imagePath = dir + imageName;
			System.out.println("----image path after scaling: "+ DATA.imagePath);
			
			try {
				op.createNewFile();
				FileOutputStream fo;
				fo = new FileOutputStream(op);
				bp.compress(Bitmap.CompressFormat.JPEG, 90, fo);
				fo.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			finish();
		} else if (requestCode == REQUEST_CODE_CROP_IMAGE	&& resultCode == RESULT_CANCELED) {


			// A cancelled crop clears the path and the capture flag. Any other result code leaves
			// DATA untouched and the screen stays open.
			DATA.imagePath = "";
			DATA.isImageCaptured = false;
			finish();
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees each bitmap's pixel memory at once. The null checks cover a mode in
		// which one was never decoded, and nulling each field prevents a second recycle.
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		if (bmp1 != null) {
			bmp1.recycle();
			bmp1 = null;
		}
	}
}
