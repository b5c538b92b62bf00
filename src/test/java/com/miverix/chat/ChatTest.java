/*
 * Drives the chat between user "1" and Bob (id "2") against the test server. openChat() logs in,
 * stores Bob, selects him in DATA, registers FakeMediaStore and builds ChattActivity through a
 * controller kept in a field. Child screens are reached with next(), and what they leave behind
 * reaches the chat only when resume() pauses and resumes that same instance. Results are checked
 * in the database through messages() and on the server through server.messages and server.uploads.
 * Replies come from other threads, so most checks go through waitFor.
 */
package com.miverix.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.miverix.chat.models.ChatModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Text, links, pictures, seeing pictures and message options in the chat with Bob. */
public class ChatTest extends AppTest {
	/**
	 * Set only by openChat(), so resume(), list() and longPress() need openChat() to have run
	 * first; keeping one controller lets later steps drive the same chat instance's lifecycle.
	 */
	ActivityController<ChattActivity> controller;

	/** The phone's media store: scans a file into a row and gives a row's file path. */
	public static class FakeMediaStore extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers every method with the same content URI under EXTRA_STREAM, so any scan the app
		 * asks for resolves to media row 1.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * Ignores the URI and selection and returns one row holding the temp gallery.png path;
		 * MatrixCursor.addRow throws unless the projection names exactly one column.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { new File(System.getProperty("java.io.tmpdir"), "gallery.png").getPath() });
			return cursor;
		}

		/**
		 * The remaining operations do nothing: no type, no inserted row, zero rows changed.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Sets DATA's selected user before setup(), so both are in place when the chat is created and
	 * first resumed.
	 */
	ChattActivity openChat() {
		loginAs("1");
		db.insertUsers("2", "Bob", "Client", "bob", "client1@chat.example", "1", "", "0", "", "");
		DATA.selectedUserId = "2";
		DATA.selectedUserFname = "Bob";
		Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		controller = Robolectric.buildActivity(ChattActivity.class).setup();
		return controller.get();
	}

	/** Back on the chat: its onResume runs what the screen above left for it. */
	void resume() {
		// Runs onResume again on the same instance; idleFor then advances the main looper 150 ms,
		// so tasks posted with a delay up to that length also run.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
	}

	/**
	 * Returns null, not an empty list, when the pair has no messages (see the first test), so
	 * later conditions check for null first.
	 */
	List<ChatModel> messages() {
		return db.getAllMessages("1", "2");
	}

	ListView list() {
		// Looks the list up on controller.get() each time, so it follows the instance the
		// controller currently holds.
		return (ListView) controller.get().findViewById(R.id.lvChattMsgs);
	}

	/**
	 * REPLACE_EXISTING lets each test overwrite a copy an earlier run left under the same name.
	 */
	static File picture(String name) throws Exception {
		File file = new File(System.getProperty("java.io.tmpdir"), name);
		Files.copy(new File("stubs/server/gallery/red shirt.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	@Test
	public void sendTextShowsSentMarkAndIncoming() {
		ChattActivity chat = openChat();
		EditText text = (EditText) chat.findViewById(R.id.etChattMsg);
		click(chat, R.id.btnChattMsgSend);
		// An empty field sends nothing, so nothing is stored.
		assertNull(messages());
		text.setText("hello bob");
		click(chat, R.id.btnChattMsgSend);
		assertEquals("", text.getText().toString());
		// The stored row gets isSent "1" only after the server's reply is handled on the main
		// looper.
		waitFor(() -> "1".equals(messages().get(0).isSent));
		assertEquals("hello bob", server.messages.get(0).msg);
		View row = list().getAdapter().getView(0, null, list());
		ImageView flag = (ImageView) row.findViewById(R.id.imgChatRowFlag);
		assertEquals(R.drawable.ic_action_accept, shadowOf(flag.getDrawable()).getCreatedFromResId());

		// An incoming message is written straight to the database; the broadcast makes the screen
		// reload, and idle() delivers it, giving two rows.
		db.insertMessages("2", "hi back", "1", "2026-01-01 10:00:00", "1", "1", "0", "0", "9");
		chat.sendBroadcast(new Intent("com.miverix.chat"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list().getAdapter().getCount());
	}

	@Test
	public void sendLinkAndEmptyLinkIsTold() {
		ChattActivity chat = openChat();
		menu(chat, R.id.action_link);
		PasteURLDialog empty = next(chat, PasteURLDialog.class);
		click(empty, R.id.btnURLDilagSend);
		// An empty link finishes the dialog with a toast and leaves DATA.issendUrl false.
		assertEquals("Empty Link", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());
		assertFalse(DATA.issendUrl);

		// No result intent is delivered here: the link reaches the chat only when resume() runs
		// its onResume.
		PasteURLDialog paste = Robolectric.buildActivity(PasteURLDialog.class).setup().get();
		((EditText) paste.findViewById(R.id.etURLDialog)).setText("http://video.example/watch?v=abcdefghijk");
		click(paste, R.id.btnURLDilagSend);
		resume();
		waitFor(() -> messages() != null && "1".equals(messages().get(0).isSent));
		assertEquals("1", messages().get(0).isUrl);
		assertEquals("url", server.messages.get(0).flag);
	}

	@Test
	public void sendCameraPictureCroppedAndUploaded() throws Exception {
		ChattActivity chat = openChat();
		menu(chat, R.id.action_change_attach);
		ChoosePictureDialog choose = next(chat, ChoosePictureDialog.class);
		// Three choices are offered; row 0 is the one that starts image capture.
		assertEquals(3, ((ListView) choose.findViewById(R.id.lvChooseImage)).getAdapter().getCount());
		clickRow((ListView) choose.findViewById(R.id.lvChooseImage), 0);
		ShadowActivity.IntentForResult capture = shadowOf(choose).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The result below comes with null data, so the picture is written where outputFileUri
		// points, as a camera would.
		Files.copy(picture("camera.png").toPath(), new File(ChoosePictureDialog.outputFileUri.getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(choose).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Image2stepBlusGallry step = next(choose, Image2stepBlusGallry.class);

		menu(step, R.id.action_crop);
		ShadowActivity.IntentForResult crop = shadowOf(step).getNextStartedActivityForResult();
		// create() alone must finish the cropper with RESULT_OK, which the next line checks.
		Activity cropper = Robolectric.buildActivity(eu.janmuller.android.simplecropimage.CropImage.class, crop.intent).create().get();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		// Kept to show the crop's result is written to a new file rather than over the original.
		String original = DATA.imagePath;
		shadowOf(step).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		assertFalse(original.equals(DATA.imagePath));
		assertTrue(new File(DATA.imagePath).length() > 0);

		click(step, R.id.btnStep2Ok);
		assertTrue(DATA.isImageCaptured);
		resume();
		waitFor(() -> messages() != null && "1".equals(messages().get(0).isSent));
		assertEquals("1", messages().get(0).isImage);
		assertEquals("img", server.messages.get(0).flag);
	}

	@Test
	public void ownPictureLoadsReceivedOneDownloadsOwnRemoteOneOpensFullSize() throws Exception {
		// Rows in order: an own message whose text is a local path, one from Bob with a server
		// picture address, and an own one with a server address.
		ChattActivity chat = openChat();
		String own = picture("own.png").getPath();
		db.insertMessages("1", own, "2", "d", "1", "1", "1", "0", "5");
		db.insertMessages("2", server.base() + "gallery/blue%20shirt.png", "1", "d", "1", "1", "1", "0", "6");
		db.insertMessages("1", server.base() + "gallery/red%20shirt.png", "2", "d", "1", "1", "1", "0", "7");
		resume();
		View row = list().getAdapter().getView(0, null, list());
		// The same row view is polled, since its visibility changes once the local picture is
		// loaded.
		waitFor(() -> row.findViewById(R.id.tvChatRowMsg).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgChatRowImage).getVisibility());

		// another row tapped before the picture arrives keeps its own path
		clickRow(list(), 1);
		// Tapping row 0 while row 1's download runs must not let that download overwrite row 0's
		// path.
		clickRow(list(), 0);
		// Takes one started intent off the queue so next() below sees the tap on row 2.
		shadowOf(chat).getNextStartedActivity();
		// Row 1's message text changes from its address to a local file once downloaded.
		waitFor(() -> !messages().get(1).msg.startsWith("http"));
		assertTrue(new File(messages().get(1).msg).length() > 0);
		assertEquals(own, messages().get(0).msg);

		clickRow(list(), 2);
		FullSizeImageActivity full = next(chat, FullSizeImageActivity.class);
		assertEquals(View.VISIBLE, full.findViewById(R.id.imgFullSizeImage).getVisibility());
		// A single picture is shown, not the pager.
		assertEquals(View.GONE, full.findViewById(R.id.pager).getVisibility());
	}

	@Test
	public void cropKeptWhenItsCopyCannotBeWritten() throws Exception {
		DATA.imagePath = picture("crop.png").getPath();
		Image2stepBlusGallry step = start(Image2stepBlusGallry.class);
		menu(step, R.id.action_crop);
		ShadowActivity.IntentForResult crop = shadowOf(step).getNextStartedActivityForResult();
		Activity cropper = Robolectric.buildActivity(eu.janmuller.android.simplecropimage.CropImage.class, crop.intent).create().get();
		// storage that takes no file: DCIM stands for /proc, where no file can be made
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// DCIM must be emptied and removed before a symbolic link can take its name.
		for (File f : dcim.listFiles()) f.delete();
		dcim.delete();
		Files.createSymbolicLink(dcim.toPath(), new File("/proc").toPath());
		shadowOf(step).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		// The write of the copy fails, and DATA.imagePath still has to name a non-empty file.
		assertTrue(new File(DATA.imagePath).length() > 0);
	}

	ImageLongClickDialog longPress(int position) {
		// Calls the listener directly with a null view and the position as id; the chat then
		// starts the options dialog.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, position, position);
		return next(controller.get(), ImageLongClickDialog.class);
	}

	@Test
	public void messageOptionsDeleteResendForward() {
		openChat();
		db.insertUsers("3", "Carol", "Client", "carol", "client2@chat.example", "1", "", "0", "", "");
		db.insertMessages("2", "first", "1", "d", "1", "1", "0", "0", "5");
		db.insertMessages("1", "second", "2", "d", "1", "1", "0", "0", "6");
		db.insertMessages("1", "third", "2", "d", "1", "1", "0", "0", "7");
		resume();

		// Option row 2 removes the message at position 0, leaving two rows.
		clickRow((ListView) longPress(0).findViewById(R.id.lvChooseImage), 2);
		resume();
		assertEquals(2, list().getAdapter().getCount());
		assertEquals(1, db.getAllIDs().size());

		// Option row 1 sends position 0 again; afterwards the database's first message is "third",
		// so the resent one leaves its old place.
		clickRow((ListView) longPress(0).findViewById(R.id.lvChooseImage), 1);
		resume();
		waitFor(() -> !server.messages.isEmpty());
		assertEquals("second", server.messages.get(0).msg);
		assertEquals("third", messages().get(0).msg);

		ChattActivity carol = forwardToCarol(0);
		waitFor(() -> server.messages.size() == 2);
		assertEquals("3", server.messages.get(1).to);
		assertEquals("third", server.messages.get(1).msg);

		// back in Bob's chat, a text goes to Bob
		carol.onBackPressed();
		// forwardToCarol() stopped this chat, so it is started and resumed again before the send.
		controller.start().resume();
		((EditText) controller.get().findViewById(R.id.etChattMsg)).setText("back to bob");
		click(controller.get(), R.id.btnChattMsgSend);
		waitFor(() -> server.messages.size() == 3);
		assertEquals("2", server.messages.get(2).to);
	}

	@Test
	public void onlyMessageResentThenDeleted() {
		openChat();
		db.insertMessages("1", "only", "2", "d", "1", "1", "0", "0", "5");
		resume();

		// Resending the only message keeps one row rather than adding another.
		clickRow((ListView) longPress(0).findViewById(R.id.lvChooseImage), 1);
		resume();
		waitFor(() -> server.messages.size() == 1);
		assertEquals("only", server.messages.get(0).msg);
		assertEquals(1, list().getAdapter().getCount());

		clickRow((ListView) longPress(0).findViewById(R.id.lvChooseImage), 2);
		resume();
		// populateItems() makes the list reflect the adapter before its count is read.
		shadowOf(list()).populateItems();
		assertEquals(0, list().getCount());
	}

	/** Forwards the message at the position to Carol, in the chat that opens for her. */
	ChattActivity forwardToCarol(int position) {
		ImageLongClickDialog options = longPress(position);
		clickRow((ListView) options.findViewById(R.id.lvChooseImage), 0);
		// Stops the chat as it would be when covered by the contacts screen, which resume later
		// depends on.
		controller.pause().stop();
		UsersList users = next(options, UsersList.class);
		ListView contacts = (ListView) users.findViewById(R.id.lvUsersList);
		waitFor(() -> contacts.getAdapter() != null);
		// Contact row 2 is Carol; her chat opens and idleFor lets its delayed work send the
		// forward.
		clickRow(contacts, 2);
		ChattActivity chat = next(users, ChattActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		return chat;
	}

	@Test
	public void receivedPictureResentAndForwarded() throws Exception {
		openChat();
		db.insertUsers("3", "Carol", "Client", "carol", "client2@chat.example", "1", "", "0", "", "");
		byte[] bytes = Files.readAllBytes(picture("in.png").toPath());
		// The picture's bytes are served under msg_9.jpg, which message 9's address points at.
		server.uploads.put("msg_9.jpg", bytes);
		db.insertMessages("2", "look", "1", "d", "1", "1", "0", "0", "8");
		db.insertMessages("2", DATA.msgImageUrl + "msg_9.jpg", "1", "d", "1", "1", "1", "0", "9");
		resume();

		clickRow((ListView) longPress(1).findViewById(R.id.lvChooseImage), 1);
		resume();
		// the reply handled, which clears the picture's path
		waitFor(() -> server.messages.size() == 1 && DATA.imagePath.isEmpty());
		assertEquals("2", server.messages.get(0).to);
		// The resent message's text is an upload name whose bytes equal the original: the picture
		// is downloaded and uploaded again.
		assertArrayEquals(bytes, server.uploads.get(server.messages.get(0).msg));

		forwardToCarol(1);
		waitFor(() -> server.messages.size() == 2);
		assertEquals("3", server.messages.get(1).to);
		assertArrayEquals(bytes, server.uploads.get(server.messages.get(1).msg));
	}
}
