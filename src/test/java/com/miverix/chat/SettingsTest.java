/*
 * Walks the settings screens as a client and as an agent. Local validation toasts are checked at
 * once and server-backed results through waitFor, and each change is then confirmed on the server,
 * in the session preferences and on the screens that read them.
 */
package com.miverix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Edit profile (and a client's payment info), update status, change password. */
public class SettingsTest extends AppTest {

	<T extends Activity> T fromSettings(int position, Class<T> type) {
		Settings settings = start(Settings.class);
		clickRow((ListView) settings.findViewById(R.id.lvSettingsMain), position);
		return next(settings, type);
	}

	/**
	 * The same preferences file that loginAs writes the session into.
	 */
	SharedPreferences prefs() {
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("clothingPrefs", 0);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void editProfileNamesPictureAndPaymentInfo() throws Exception {
		loginAs("2");
		// Registers the test media provider under the authority used by the picked content URI
		// below.
		Robolectric.setupContentProvider(ChatTest.FakeMediaStore.class, "media");
		Settings settings = start(Settings.class);
		clickRow((ListView) settings.findViewById(R.id.lvSettingsMain), 0);
		// Built as a controller rather than with next, so it can be paused and resumed after the
		// picture is chosen.
		ActivityController<UpdateProfile> controller = Robolectric.buildActivity(UpdateProfile.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		UpdateProfile profile = controller.get();
		type(profile, R.id.etUpdateFname, "");
		click(profile, R.id.btnUpdateProfile);
		// Checked with no wait, because an empty name is refused before any request is made.
		assertEquals("Please enter first and last name", ShadowToast.getTextOfLatestToast());

		click(profile, R.id.imgUpdateProfile);
		ChoosePictureDialog choose = next(profile, ChoosePictureDialog.class);
		assertEquals(2, ((ListView) choose.findViewById(R.id.lvChooseImage)).getAdapter().getCount());
		clickRow((ListView) choose.findViewById(R.id.lvChooseImage), 1);
		ShadowActivity.IntentForResult pick = shadowOf(choose).getNextStartedActivityForResult();
		Files.copy(new File("stubs/server/gallery/red shirt.png").toPath(),
				new File(System.getProperty("java.io.tmpdir"), "gallery.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Answers the picker as a gallery app would, with a media content URI; the dialog then
		// records the gallery as the source and opens Image2stepBlusGallry.
		shadowOf(choose).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertTrue(ChoosePictureDialog.isFromGlry);
		Image2stepBlusGallry step = next(choose, Image2stepBlusGallry.class);
		click(step, R.id.btnStep2Ok);
		// Pausing and resuming runs UpdateProfile's return path, as when the picker screens close
		// over it.
		controller.pause().resume();

		type(profile, R.id.etUpdateFname, "Robert");
		click(profile, R.id.btnUpdateProfile);
		waitFor(profile::isFinishing);
		assertEquals("Robert", server.users.get("2").fname);
		assertEquals("Robert", prefs().getString("fname", ""));
		// An imgLink under the server's profile-img folder shows that the chosen picture was
		// uploaded with the save.
		assertTrue(prefs().getString("imgLink", "").startsWith(server.base() + "profile-img/"));

		// The payment button is offered here because the logged-in user is the client, user 2.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btnPaymentInfo).getVisibility());
		click(profile, R.id.btnPaymentInfo);
		PaymentInfo payment = next(profile, PaymentInfo.class);
		type(payment, R.id.etPaymentInfo, "Visa ending 9999");
		click(payment, R.id.btnSavePayment);
		waitFor(payment::isFinishing);
		assertEquals("Visa ending 9999", server.users.get("2").payment);
		assertEquals("Visa ending 9999", prefs().getString("payment_info", ""));
	}

	@Test
	public void updateStatusShowsInTheDrawer() {
		loginAs("1");
		ChangeStatus status = fromSettings(1, ChangeStatus.class);
		type(status, R.id.etStatus, "");
		click(status, R.id.btnSaveStatus);
		assertEquals("Please enter your status", ShadowToast.getTextOfLatestToast());
		type(status, R.id.etStatus, "Out to lunch");
		click(status, R.id.btnSaveStatus);
		// The status text is stored on the server as mood, and a newly started MainActivity shows
		// it in the drawer.
		waitFor(status::isFinishing);
		assertEquals("Out to lunch", server.users.get("1").mood);
		MainActivity main = start(MainActivity.class);
		assertEquals("Out to lunch", ((TextView) main.findViewById(R.id.tvDrawerMood)).getText().toString());
	}

	@Test
	public void changePasswordChecksTheOldOne() {
		loginAs("1");
		ChangePassword change = fromSettings(2, ChangePassword.class);
		type(change, R.id.etOldPassword, "wrong");
		type(change, R.id.etNewPassword, "fresh1");
		type(change, R.id.etConfirmPassword, "fresh2");
		click(change, R.id.btnChangePassword);
		// Mismatched entries are caught locally, so the toast is there without waiting.
		assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
		type(change, R.id.etConfirmPassword, "fresh1");
		click(change, R.id.btnChangePassword);
		// Only the server can tell that the old password is wrong, so this toast has to be
		// awaited.
		waitFor(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.etOldPassword, "agent123");
		click(change, R.id.btnChangePassword);
		waitFor(change::isFinishing);
		// The change succeeds once the old password matches the one the server holds for user 1.
		assertEquals("fresh1", server.users.get("1").pass);
	}
}
