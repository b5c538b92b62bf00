/*
 * Decodes an image byte array into a Bitmap on a background thread. Back on the main thread, it
 * shows a short toast if decoding produced no bitmap.
 */
package com.miverix.chat.services;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

public class AsyncByteToBitmap extends AsyncTask<Object, Void, Bitmap> {

	Bitmap bmp = null;
	Activity activity;
	byte[] imageBytes;

	public AsyncByteToBitmap(Activity activity, byte[] imageBytes) {
		this.imageBytes = imageBytes;
		this.activity = activity;

	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		
		try {

			// use bitmap factory to decode the downloaded byte array into the
			// bitmap

			BitmapFactory.Options options = new BitmapFactory.Options();
			// ARGB_4444 uses two bytes per pixel, half of what ARGB_8888 needs, which lowers
			// memory use.
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			options.inScaled = true;

			// decodeByteArray returns null for data it cannot decode, and that null also leads to
			// the failure toast.
			bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length,
					options);

		} catch (OutOfMemoryError e) {
			System.out.println("--app out of memory error: " + e);
			// Running out of memory gives a null result instead of a crash, which shows the same
			// toast as a failed decode.
			return null;

		}

		return bmp;
	}

	@Override
	protected void onPostExecute(final Bitmap result) {
		super.onPostExecute(result);
		if (result == null) {
			Toast.makeText(activity,
					"could not download properly, please try again", Toast.LENGTH_SHORT).show();
		}
	};

}
