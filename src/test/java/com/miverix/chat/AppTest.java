package com.miverix.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.miverix.chat.database.Database;

import chatserver.ChatServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Each test gets a fresh stand-in server on a free port, DATA reset and pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ChatServer server;
	protected Database db;

	@Before
	public void startServer() throws Exception {
		for (Field f : DATA.class.getFields()) {
			if (Modifier.isFinal(f.getModifiers())) continue;
			Class<?> t = f.getType();
			f.set(null, t == String.class ? "" : t == boolean.class ? false : t == int.class ? 0 : null);
		}
		ChattActivity.chatAdapter = null;
		server = new ChatServer(new File("stubs/server"), 0);
		DATA.mainUrl = server.base() + "apps/";
		DATA.msgImageUrl = server.base() + "msg-img/";
		DATA.galleryImageBaseUrl = server.base() + "gallery/";
		db = new Database(RuntimeEnvironment.getApplication());
		db.createDatabase();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs the main looper until the condition holds, as replies arrive from the server's threads.
	 * The condition is checked every 100 ms only: the database reads conditions make are garbage,
	 * and a collection between a reply and its delivery drops it (loopj holds handlers weakly).
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000, check = 0;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() >= check) {
				if (condition.getAsBoolean()) return;
				check = System.currentTimeMillis() + 100;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Stores a logged-in session the way Login does. */
	protected void loginAs(String id) {
		ChatServer.User u = server.users.get(id);
		RuntimeEnvironment.getApplication().getSharedPreferences("clothingPrefs", 0).edit()
				.putBoolean("HaveShownPrefs", true).putString("id", id).putString("fname", u.fname)
				.putString("lname", u.lname).putString("statusUser", u.status).putString("mood", u.mood)
				.putString("email", u.email).putString("userExists", "0").commit();
		db.insertUsers(u.id, u.fname, u.lname, u.username, u.email, u.status, u.img, "1", u.mood, u.payment);
	}

	/** Every network reported disconnected, none active. */
	protected static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		}
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Starts the activity the given one asked for, with its intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + type.getSimpleName() + ", got " + intent, intent != null
				&& intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Picks an item of the menu the screen itself builds. */
	protected static boolean menu(Activity activity, int id) {
		SherlockFragmentActivity screen = (SherlockFragmentActivity) activity;
		MenuBuilder menu = new MenuBuilder(activity);
		screen.onCreateOptionsMenu(menu);
		assertNotNull("no menu item " + id, menu.findItem(id));
		return screen.onOptionsItemSelected(menu.findItem(id));
	}

	protected static void clickRow(ListView list, int position) {
		shadowOf(list).populateItems();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
	}
}
