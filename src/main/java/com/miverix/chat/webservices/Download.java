package com.miverix.chat.webservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.miverix.chat.FullSizeImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a gallery picture into a new file in DCIM while the dialog shows, then hands the
 * folder and the file name to FullSizeImageActivity.setResults.
 */
public class Download extends AsyncTask<String, Void, String> {

	Activity activity;
	String url;
	ProgressDialog pd;
	File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

	public Download(Activity activity, String url, ProgressDialog pd) {
		this.activity = activity;
		this.url = url;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd.show();
	}

	/**
	 * Returns the file name, starting with a separator as setResults expects, or null when the
	 * download fails.
	 */
	@Override
	protected String doInBackground(String... params) {
		String imageName = "/image_" + System.currentTimeMillis() + ".jpg";
		try {
			dir.mkdirs();
			InputStream input = new URL(url).openStream();
			OutputStream output = new FileOutputStream(new File(dir, imageName));
			byte[] buffer = new byte[4096];
			int length;
			while ((length = input.read(buffer)) > 0 && !isCancelled()) {
				output.write(buffer, 0, length);
			}
			output.close();
			input.close();
		} catch (Exception e) {
			System.out.println("--exception in download: " + e);
			return null;
		}
		return imageName;
	}

	@Override
	protected void onPostExecute(String imageName) {
		super.onPostExecute(imageName);
		if (imageName == null) {
			pd.dismiss();
			Toast.makeText(activity, "could not download properly, please try again", Toast.LENGTH_SHORT).show();
		} else {
			((FullSizeImageActivity) activity).setResults(dir, imageName);
		}
	}
}
