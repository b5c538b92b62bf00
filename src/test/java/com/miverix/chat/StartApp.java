/*
 * Boots the app inside Robolectric and dumps each screen's visible view tree, following the chain
 * of activities a login sets off until one starts nothing further.
 */
package com.miverix.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: opens the manifest's launcher activity against the chat
 * server at -Dchat.server, runs it until idle and prints the screen. With -Dchat.email and
 * -Dchat.pass it also logs in and prints the screen that follows. Not part of the test run: see
 * the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Defaults to port 8080 on the local machine; the three URLs below mirror the ones AppTest
		// sets.
		String server = System.getProperty("chat.server", "http://127.0.0.1:8080/");
		DATA.mainUrl = server + "apps/";
		DATA.msgImageUrl = server + "msg-img/";
		DATA.galleryImageBaseUrl = server + "gallery/";
		// The launcher is read from the manifest, so the first screen is whatever the manifest
		// declares.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.miverix.chat");
		Activity screen = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
				launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		print(screen);
		if (System.getProperty("chat.email") != null) {
			((EditText) screen.findViewById(R.id.etLoginUserName)).setText(System.getProperty("chat.email"));
			((EditText) screen.findViewById(R.id.etLoginPassword)).setText(System.getProperty("chat.pass", ""));
			screen.findViewById(R.id.btnLogin).performClick();
			// Runs up to 500 rounds of 10 ms, about five seconds of real time, idling the looper
			// each round so the login reply is delivered; it stops early once the screen finishes.
			for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			// Each started activity is built from its intent and printed in turn, until a screen
			// starts no other.
			while (next != null) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
						next).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				print(screen);
				next = shadowOf(screen).getNextStartedActivity();
			}
		}
	}

	static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
		print(screen.getWindow().getDecorView(), "");
	}

	static void print(View view, String indent) {
		// Returning here also skips the whole subtree under a hidden view.
		if (view.getVisibility() != View.VISIBLE) return;
		String name = "";
		try {
			// Views without an id throw NotFoundException, which leaves the name empty.
			name = " #" + view.getResources().getResourceEntryName(view.getId());
		} catch (Resources.NotFoundException e) {
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view instanceof EditText && ((EditText) view).getHint() != null) text += " hint \"" + ((EditText) view).getHint() + "\"";
		// Only views with an id or text get a line, but their children are still visited and
		// indented one level deeper.
		if (!name.isEmpty() || !text.isEmpty()) System.out.println(indent + view.getClass().getSimpleName() + name + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
