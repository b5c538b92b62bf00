package com.miverix.chat.services;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverix.chat.adapters.ChatAdapter;

/**
 * Decodes a picture stored on the phone off the main thread, then shows it in the ImageView and
 * hides the text that stood in for it while loading.
 */
public class AsyncLoadImage extends AsyncTask<String, Void, Bitmap> {

	ImageView imageView;
	String path;
	Activity activity;
	TextView textView;

	public AsyncLoadImage(ImageView imageView, String path, Activity activity, TextView textView) {
		this.imageView = imageView;
		this.path = path;
		this.activity = activity;
		this.textView = textView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// ChatAdapter's decoder stretches to the size asked, so the height keeps the file's ratio.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int width = 300;
		return ChatAdapter.decodeSampledBitmapFromPath(path, width, width * bounds.outHeight / bounds.outWidth);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (result == null) {
			textView.setText("IMAGE NOT FOUND");
			return;
		}
		imageView.setImageBitmap(result);
		imageView.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
	}
}
