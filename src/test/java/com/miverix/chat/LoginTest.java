package com.miverix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import org.junit.Test;

public class LoginTest extends AppTest {

	@Test
	public void launcherShowsLoginFields() {
		Login login = start(Login.class);
		assertNotNull(login.findViewById(R.id.etLoginUserName));
		assertEquals("Email", ((EditText) login.findViewById(R.id.etLoginUserName)).getHint().toString());
	}
}
