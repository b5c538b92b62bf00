package com.miverix.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miverix.chat.AspectRationImageView;
import com.miverix.chat.DATA;
import com.miverix.chat.R;
import com.miverix.chat.database.Database;
import com.miverix.chat.models.ChatModel;
import com.miverix.chat.services.AsyncLoadImage;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatAdapter extends ArrayAdapter<ChatModel> {
	Activity activity;

	SharedPreferences prefs;
	/**
	 * Set to each row's position as it is built, so it holds the last position getView was called
	 * for. sendMsg's success handler uses it to pick the message that gets the done icon.
	 */
	int pos;
	/**
	 * Recomputed at the start of every getView call from the sender id. Later steps of the same
	 * call read it for visibility, bubble colour and gravity.
	 */
	private boolean isMine = false;
	AsyncHttpClient client;
	/**
	 * Written by the download handler in DownloadImage: bmp holds the decoded image and d wraps it
	 * as a drawable.
	 */
	Bitmap bmp;
	Drawable d;
	Database db;
	public ProgressBar progressBarMain;
	/**
	 * Reassigned on every getView call, so these public view fields refer to the row built most
	 * recently.
	 */
	public ImageView imgChatRowImage1, imgChatRowFlag, imgUserMe, imgUserOther;
	Typeface ubuntoRegular, ubuntoBold;
	LinearLayout wrapper, wrapper1, linearShowTime;
	AspectRationImageView imgChatRowImage;
	public TextView tvChatRowMsg, tvChatRowDate;
	FrameLayout xx, xx1;

	public ChatAdapter(Activity activity) {
		// Backed by the list object held in DATA.allMessages when the adapter is built. getView
		// reads its items from whatever list DATA.allMessages holds when it runs.
		super(activity, R.layout.lay_chatting_row_copy, DATA.allMessages);
		this.activity = activity;
		// This preference file supplies the current user's "id" for side detection and "imgLink"
		// for the user's own avatar.
		prefs = activity.getSharedPreferences("clothingPrefs",
				Context.MODE_PRIVATE);
		client = new AsyncHttpClient();
		db = new Database(activity);

		ubuntoBold = Typeface.createFromAsset(activity.getAssets(),
				"fonts/ubunto_medium.ttf");
		ubuntoRegular = Typeface.createFromAsset(activity.getAssets(),
				"fonts/ubunto_regular.ttf");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused, so no view state
		// from an earlier row carries into this one.
		View v = inflater.inflate(R.layout.lay_chatting_row_copy, null);
		pos = position;
		imgUserOther = (ImageView) v.findViewById(R.id.imgUserOther);
		imgUserMe = (ImageView) v.findViewById(R.id.imgUserMe);
		xx = (FrameLayout) v.findViewById(R.id.xx);
		xx1 = (FrameLayout) v.findViewById(R.id.xx1);

		linearShowTime = (LinearLayout) v.findViewById(R.id.linearShowTime);
		tvChatRowMsg = (TextView) v.findViewById(R.id.tvChatRowMsg);
		tvChatRowMsg.setTypeface(ubuntoRegular);
		tvChatRowDate = (TextView) v.findViewById(R.id.tvChatRowDate);
		tvChatRowDate.setTypeface(ubuntoRegular);
		imgChatRowFlag = (ImageView) v.findViewById(R.id.imgChatRowFlag);
		// The model's icon is the flag for received messages. For the user's own messages it is
		// replaced below by the sent or pending icon.
		imgChatRowFlag.setImageResource(DATA.allMessages.get(position).icon);

		wrapper = (LinearLayout) v.findViewById(R.id.wrapper);
		wrapper1 = (LinearLayout) v.findViewById(R.id.wrapper1);

		progressBarMain = (ProgressBar) v.findViewById(R.id.progressBarMain);
		progressBarMain.bringToFront();
		imgChatRowImage = (AspectRationImageView) v
				.findViewById(R.id.imgChatRowImage);
		imgChatRowImage1 = (ImageView) v.findViewById(R.id.imgChatRowImage1);
		imgChatRowImage1.bringToFront();
		imgChatRowImage1.setVisibility(View.GONE);
		tvChatRowDate.setText(DATA.allMessages.get(position).dateTime);

		// A row is the user's own when its sender id equals the stored "id". Own rows show the
		// accept icon when isSent is "1" and the clock icon for any other value.
		if (DATA.allMessages.get(position).fromID.equals(prefs.getString("id",
				""))) {
			isMine = true;
			if (DATA.allMessages.get(position).isSent.equals("1")) {
				imgChatRowFlag.setImageResource(R.drawable.ic_action_accept);
			} else {
				imgChatRowFlag.setImageResource(R.drawable.ic_action_time);
			}

		} else {
			isMine = false;
		}
		if (DATA.allMessages.get(position).isImage.equals("1")) {
			if (isMine) {
				
				if (DATA.allMessages.get(position).msg.contains("http://")) {
					tvChatRowMsg.setVisibility(View.GONE);
					imgChatRowImage.setVisibility(View.VISIBLE);
					UrlImageViewHelper.setUrlDrawable(imgChatRowImage,
							DATA.allMessages.get(position).msg,
							R.drawable.camicon);
					imgChatRowImage1.setVisibility(View.GONE);
				} else {
					File imgFile = new File(
							DATA.allMessages.get(position).msg);
					if (imgFile.exists()) {
						// The text view shows a placeholder while decoding runs; AsyncLoadImage
						// receives it along with the target image view.
						tvChatRowMsg.setText("LOADING IMAGE...");

						AsyncLoadImage loadImage = new AsyncLoadImage(
								imgChatRowImage,
								DATA.allMessages.get(position).msg, activity,tvChatRowMsg);
						// From Honeycomb on, AsyncTask.execute runs tasks one after another, so
						// executeOnExecutor with the thread pool lets several rows decode at once.
						// Older versions fall back to execute.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							loadImage.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, "");
						else
							loadImage.execute("");

						imgChatRowImage1.setVisibility(View.GONE);
					} else {
						// A missing local file on the user's own message reads "IMAGE NOT FOUND";
						// the same case on a received message reads "IMAGE DELETED".
						tvChatRowMsg.setText("IMAGE NOT FOUND");
					}
				}
			} else {
				
				if (DATA.allMessages.get(position).isImage.equals("1")
						&& DATA.allMessages.get(position).msg
								.contains("http://")) {
					// A received image from a remote address also shows the overlay image view,
					// unlike the user's own remote images.
					tvChatRowMsg.setVisibility(View.GONE);
					imgChatRowImage.setVisibility(View.VISIBLE);
					UrlImageViewHelper.setUrlDrawable(imgChatRowImage,
							DATA.allMessages.get(position).msg,
							R.drawable.camicon);
					imgChatRowImage1.setVisibility(View.VISIBLE);

				} else {
					File imgFile = new File(
							DATA.allMessages.get(position).msg);
					if (imgFile.exists()) {
						tvChatRowMsg.setText("LOADING IMAGE...");
						AsyncLoadImage loadImage = new AsyncLoadImage(
								imgChatRowImage,
								DATA.allMessages.get(position).msg, activity,tvChatRowMsg);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							loadImage.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, "");
						else
							loadImage.execute("");

					} else {
						tvChatRowMsg.setText("IMAGE DELETED");
					}
					// The overlay stays hidden for local received images, whether or not the file
					// exists.
					imgChatRowImage1.setVisibility(View.GONE);
				}

			}
		} else if(DATA.allMessages.get(position).isUrl.equals("1")){
			//check text url, prepare url text color
			tvChatRowMsg.setTextColor(Color.BLUE);
			// Link rows are drawn in blue; the click listener below opens them.
			tvChatRowMsg.setVisibility(View.VISIBLE);
			imgChatRowImage.setVisibility(View.GONE);
			tvChatRowMsg.setText(DATA.allMessages.get(position).msg);
		}
		else {
			tvChatRowMsg.setVisibility(View.VISIBLE);
			imgChatRowImage.setVisibility(View.GONE);
			tvChatRowMsg.setText(DATA.allMessages.get(position).msg);
		}
		// Own rows show the right-hand avatar frame with the user's "imgLink" picture. Received
		// rows show the left frame with the sender's picture. Both use a placeholder while
		// loading.
		if (isMine) {
			xx.setVisibility(View.GONE);
			xx1.setVisibility(View.VISIBLE);
			UrlImageViewHelper.setUrlDrawable(imgUserMe,
					prefs.getString("imgLink", ""), R.drawable.dummy_user_small);
		} else {
			xx.setVisibility(View.VISIBLE);
			xx1.setVisibility(View.GONE);
			UrlImageViewHelper.setUrlDrawable(imgUserOther,
					DATA.allMessages.get(position).fromImgLink,
					R.drawable.dummy_user_small);
		}

		// Own messages get the green bubble pushed right, with the time on the left. Received
		// messages get the yellow bubble pushed left, with the time on the right.
		wrapper.setBackgroundResource(isMine ? R.drawable.bubble_green
				: R.drawable.bubble_yellow);
		wrapper1.setGravity(isMine ? Gravity.RIGHT : Gravity.LEFT);
		linearShowTime.setGravity(isMine ? Gravity.LEFT : Gravity.RIGHT);

		tvChatRowMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (DATA.allMessages.get(position).isUrl.equals("1")&&(DATA.allMessages.get(position).msg.startsWith("http://")||DATA.allMessages.get(position).msg.startsWith("https://"))) {
					String url = DATA.allMessages.get(position).msg;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					activity.startActivity(i);
				}
				
			}
		});

		return v;
	}

	/**
	 * Sends the message as a GET request to DATA.mainUrl + "messages", putting fromID in user_to
	 * and toID in user_from. Failures and retries are only printed to standard output.
	 */
	public void sendMsg(String msg, String fromID, String toID) {
		RequestParams params = new RequestParams();
		params.put("user_to", fromID);
		params.put("user_from", toID);
		params.put("msg", msg);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(DATA.mainUrl + "messages", params,
				new AsyncHttpResponseHandler() {
					@Override
					@Deprecated
					public void onFailure(int statusCode, Throwable error,
							String content) {
						System.out.println("--code: " + statusCode);
						System.out.println("--error: " + error);
						System.out.println("--content: " + content);
						super.onFailure(statusCode, error, content);
					}

					@Override
					public void onSuccess(String response) {
						System.out.println("--response in send msg: "
								+ response);
						// notifyDataSetChanged is not called here, so the new done icon appears
						// the next time that row is rebuilt.
						DATA.allMessages.get(pos).icon = R.drawable.ic_action_done;

					};

					@Override
					public void onRetry() {
						super.onRetry();
						System.out.println("--retrying...");
					};
				});

	}

	/**
	 * Decodes in two passes: the first reads only the bounds, and the second decodes at the
	 * computed sample size. The result is then stretched to exactly reqWidth by reqHeight without
	 * filtering, so the aspect ratio is not kept. Example: a 2000x1000 file with 500x500 requested
	 * decodes at sample size 2 to about 1000x500, then becomes 500x500.
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth,
			int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inPurgeable = true;
		options.inDensity = 1;
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		Bitmap x = BitmapFactory.decodeFile(path, options);// got our bitmap
		x = Bitmap.createScaledBitmap(x, reqWidth, reqHeight, false);

		return x;
	}

	/**
	 * Returns 1 when the image fits within both limits. Otherwise it divides the shorter side (the
	 * width when the sides are equal) by its requested size and rounds. Example: outWidth 2000,
	 * outHeight 1000, request 500x500; width is larger, so 1000/500 gives 2. A ratio below 1.5
	 * rounds to 1, meaning no downsampling.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}

		return inSampleSize;
	}

	/**
	 * Starts an asynchronous download that accepts only image/png and image/jpeg, then returns bmp
	 * as it stands at that moment. The bitmap for this link is assigned to bmp later, in
	 * onSuccess.
	 */
	private Bitmap DownloadImage(String img_link) {
		client = new AsyncHttpClient();
		String[] allowedContentTypes = new String[] { "image/png", "image/jpeg" };
		client.get(img_link, new BinaryHttpResponseHandler(allowedContentTypes) {

			@Override
			public void onSuccess(byte[] fileData) {

				bmp = BitmapFactory.decodeByteArray(fileData, 0,
						fileData.length);// convert byte to Bitmap

				d = new BitmapDrawable(activity.getResources(), bmp);

				// save bmp to sdcard
				// save image into gallery
				File mydir = new File(Environment.getExternalStorageDirectory()
						+ "/Blusapp images/");
				// mkdirs creates the folder and any missing parents under external storage before
				// the file is written into it.
				if (!mydir.exists()) {
					mydir.mkdirs();
				}
				// Wall-clock time names the file, so saved images do not overwrite each other.
				File file = new File(Environment
						.getExternalStorageDirectory().toString(),
						"/Blusapp images/" + System.currentTimeMillis()
								+ "_image.jpg");
				try {
					OutputStream fOut = new FileOutputStream(file);
					// Always re-encoded as JPEG at quality 85, whatever format was downloaded.
					bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
					fOut.flush();
					fOut.close();

					// The media scanner broadcast makes the new file show up in the gallery.
					activity.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.fromFile(file)));

					// update db with selected msg row
					db.updateImageUrlToPathINMessages(file.toString(),
							DATA.selectedImageDBId);

					// Replaces the list from the database so the row now points at the local file,
					// and refills the adapter's own list from it, as ChattActivity.updateUI does.
					DATA.allMessages = db.getAllMessages(
							prefs.getString("id", ""), DATA.selectedUserId);
					// clear then addAll keep the adapter's own count in step with the list getView
					// indexes. Without this, a reloaded list of a different length would leave
					// positions and items out of step.
					clear();
					addAll(DATA.allMessages);

					notifyDataSetChanged();

				} catch (FileNotFoundException e) {
					// On a write failure the error appears as a short toast. The database update
					// and list reload come after the write, so they are skipped.
					Toast.makeText(activity,
							"filenotfoundExcepion: " + e, Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(activity, "IOExcepion: " + e,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}
		});

		return bmp;
	}

	public String getYouTubeVideoID(String youTubeUrl) {
		String videoID = "";
		String pattern = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
		Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		Matcher matcher = compiledPattern.matcher(youTubeUrl);
		if (matcher.matches()){
		    String groupIndex1 = matcher.group(7);
		        if(groupIndex1!=null && groupIndex1.length()==11)
		                videoID = groupIndex1;
		}
		return videoID;
	}
}
