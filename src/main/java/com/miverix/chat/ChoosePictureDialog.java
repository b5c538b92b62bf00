/*
 * Lists the picture sources and maps the clicked position to a source by index, so the shorter
 * list still has Camera at 0 and Phone Gallery at 1. For camera or phone-gallery picks it waits
 * for the result, puts the chosen file path in DATA.imagePath and opens Image2stepBlusGallry. The
 * sample gallery choice instead sets a DATA flag and hands off to ImagesCategoriesList.
 */
package com.miverix.chat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

/**
 * This activity lets the user pick a picture for the chat or the profile: from the camera, from
 * the phone's gallery or, for an agent, from the sample gallery
 */
public class ChoosePictureDialog extends Activity
{
	ListView lvChooseImage;
	TextView tvDialog;
	Activity activity;
	/**
	 * Request codes that tell the two onActivityResult cases apart.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1, REQUEST_SELECT_FROM_GALLERY = 2;
	/**
	 * Where the camera writes its picture; Image2stepBlusGallry reads both statics.
	 */
	public static Uri outputFileUri;
	/**
	 * Set to true for a phone-gallery pick and never reset in this class.
	 */
	public static boolean isFromGlry = false;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lay_choose_pic_dialog);
		activity = this;
		lvChooseImage = (ListView) findViewById(R.id.lvChooseImage);
		tvDialog = (TextView) findViewById(R.id.tvDialog);
		tvDialog.setText("Choose Picture");
		// Only agents (statusUser other than "1") get the sample gallery, as in MainActivity's drawer.
		String[] listItems = { "Camera", "Phone Gallery", "Sample Gallery" };
		if (getSharedPreferences("clothingPrefs", MODE_PRIVATE).getString("statusUser", "").equals("1"))
		{
			listItems = new String[] { "Camera", "Phone Gallery" };
		}
		ArrayAdapter<String> picAdapter = new ArrayAdapter<String>(this, R.layout.lay_simple_list_item, listItems);
		lvChooseImage.setAdapter(picAdapter);
		lvChooseImage.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				selectItem(position);
			}
		});
	}

	private void selectItem(int position)
	{
		switch (position)
		{
			case 0:
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				dir.mkdirs();
				// Each capture gets a fresh timestamped name, so earlier photos are not
				// overwritten. The camera app writes to this URI rather than returning the picture
				// in the result.
				outputFileUri = Uri.fromFile(new File(dir, "image_" + System.currentTimeMillis() + ".jpg"));
				Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				capture.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				startActivityForResult(capture, REQUEST_IMAGE_CAPTURE);
				break;
			case 1:
				Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pick, REQUEST_SELECT_FROM_GALLERY);
				break;
			// No result comes back from this choice, so the dialog closes at once after setting
			// the shared flag.
			case 2:
				DATA.isFromChatActivityImageSelect = true;
				startActivity(new Intent(activity, ImagesCategoriesList.class));
				finish();
				break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE_CAPTURE)
		{
			// outputFileUri is static and still holds the path chosen before the camera opened.
			// The result intent is not read, because the camera wrote to the given file.
			DATA.imagePath = outputFileUri.getPath();
			startActivity(new Intent(activity, Image2stepBlusGallry.class));
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_FROM_GALLERY)
		{
			isFromGlry = true;
			// A gallery pick names a media row; its DATA column holds the file path.
			Uri uri = data.getData();
			// The projection has a single column, so index 0 below is the DATA column.
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				DATA.imagePath = cursor.getString(0);
				cursor.close();
			} else
			{
				// With no matching row, the URI's own path is used, which for a file URI is the
				// file path.
				DATA.imagePath = uri.getPath();
			}
			startActivity(new Intent(activity, Image2stepBlusGallry.class));
		}
		// Runs for every result, including a cancel, so the dialog never stays open after a picker
		// returns.
		finish();
	}
}
