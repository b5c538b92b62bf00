/*
 * Tests logging in, staying logged in, forgotten passwords, first-login password change and a
 * failed database copy. prefs() reads the same preferences file that AppTest.loginAs and Login
 * write, and type() fills the login fields and presses the button. Checks run on toasts, stored
 * preferences, the database and the server's users and recorded requests; waitFor covers the cases
 * that need a server reply.
 */
package com.miverix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.miverix.chat.database.Database;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, stay logged in, forgot password, first-login password change. */
public class LoginTest extends AppTest {

	/**
	 * The same file and mode that loginAs writes, so tests see the session Login stores.
	 */
	SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("clothingPrefs", 0);
	}

	void type(Login login, String email, String pass) {
		((EditText) login.findViewById(R.id.etLoginUserName)).setText(email);
		((EditText) login.findViewById(R.id.etLoginPassword)).setText(pass);
		click(login, R.id.btnLogin);
	}

	@Test
	public void logInStoresUserContactsMessagesAndAdmin() {
		// Stored on the server beforehand so the login brings it into the database.
		server.store("2", "1", "hello agent", "msg");
		Login login = start(Login.class);
		type(login, "", "");
		// Empty fields are rejected locally, so the toast is there at once.
		assertEquals("Please enter username and password", ShadowToast.getTextOfLatestToast());
		type(login, "agent@chat.example", "wrong");
		waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login stores no id.
		assertEquals("", prefs().getString("id", ""));

		((CheckBox) login.findViewById(R.id.checkSaveIdPwd)).setChecked(true);
		type(login, "agent@chat.example", "agent123");
		waitFor(login::isFinishing);
		next(login, ChangePasswordFirstLogin.class);
		assertEquals("1", prefs().getString("id", ""));
		// The value this code stores for this account, checked as it stands.
		assertEquals("client", DATA.CLIENT_OR_AGENT);
		// two clients and the admin
		assertEquals(3, db.getAllUsers("1").size());
		assertEquals("hello agent", db.getAllMessages("1", "2").get(0).msg);
		// the password goes in the request's body, not in its address
		assertTrue(server.requests.stream().noneMatch(r -> r.contains("agent123")));

		// the saved id and password refill the fields once the session is gone
		prefs().edit().putBoolean("HaveShownPrefs", false).commit();
		Login again = start(Login.class);
		assertEquals("agent@chat.example", ((EditText) again.findViewById(R.id.etLoginUserName)).getText().toString());
		assertEquals("agent123", ((EditText) again.findViewById(R.id.etLoginPassword)).getText().toString());
	}

	@Test
	public void storedSessionGoesStraightOnWithoutNetwork() {
		loginAs("2");
		db.insertFirstLoginUser("2");
		// The server is gone and no network is reported, so the stored session alone must carry
		// the start.
		server.stop();
		offline();
		Login login = start(Login.class);
		// Login finishes during setup and fills DATA.UserInfo from the database.
		assertTrue(login.isFinishing());
		assertEquals("2", DATA.UserInfo.get(0).id);
		ChangePasswordFirstLogin check = next(login, ChangePasswordFirstLogin.class);
		// With the first login recorded, the password screen passes straight to MainActivity.
		next(check, MainActivity.class);
	}

	@Test
	public void failedDatabaseCopyIsMadeAgainOnTheNextStart() {
		Context app = RuntimeEnvironment.getApplication();
		app.deleteDatabase("clothingappdb.sqlite");
		// Every asset read throws, so the copy fails.
		Context noAssets = new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				throw new IllegalStateException("storage unavailable");
			}
		};
		new Database(noAssets).createDatabase();
		start(Login.class);
		// Starting Login made the database again: the query runs and finds no users.
		assertNull(db.getAllUsers("1"));
	}

	@Test
	public void forgotPasswordSendsTheEmail() {
		Login login = start(Login.class);
		click(login, R.id.btnLoginForgotPass);
		ForgotPassword forgot = next(login, ForgotPassword.class);
		EditText email = (EditText) forgot.findViewById(R.id.etForgotPwdEmail);
		menu(forgot, R.id.action_reset_password);
		// An empty address is refused before any request; an unknown one is refused by the
		// server's reply.
		assertEquals("enter email address", ShadowToast.getTextOfLatestToast());
		email.setText("nobody@chat.example");
		menu(forgot, R.id.action_reset_password);
		waitFor(() -> "No account with this email address".equals(ShadowToast.getTextOfLatestToast()));
		email.setText("client1@chat.example");
		menu(forgot, R.id.action_reset_password);
		waitFor(forgot::isFinishing);
		assertEquals("Password is sent to your email address", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstLoginAsksForANewPasswordOnce() {
		loginAs("2");
		ChangePasswordFirstLogin change = start(ChangePasswordFirstLogin.class);
		// On a first login the old password is not asked for.
		assertEquals(View.GONE, change.findViewById(R.id.etOldPassword).getVisibility());
		((EditText) change.findViewById(R.id.etNewPassword)).setText("newpass");
		((EditText) change.findViewById(R.id.etConfirmPassword)).setText("other");
		click(change, R.id.btnChangePassword);
		assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
		((EditText) change.findViewById(R.id.etConfirmPassword)).setText("newpass");
		click(change, R.id.btnChangePassword);
		waitFor(change::isFinishing);
		assertEquals("newpass", server.users.get("2").pass);
		next(change, MainActivity.class);

		// once MainActivity has recorded the first login, the screen only passes on
		db.insertFirstLoginUser("2");
		// Only create() runs, so the decision to pass on is made in onCreate.
		ChangePasswordFirstLogin later = Robolectric.buildActivity(ChangePasswordFirstLogin.class).create().get();
		assertTrue(later.isFinishing());
		assertNotNull(shadowOf(later).getNextStartedActivity());
		// The server's password is not set back to its earlier value.
		assertFalse(server.users.get("2").pass.equals("client123"));
	}
}
