package com.miverix.chat.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miverix.chat.Login;

/**
 * Starts MessageReceiverService on MainActivity's START_SERVICE broadcast and stops it on
 * logout's STOP_SERVICE. When the service reports the account deleted, it also stops the service
 * and opens Login as a new task, clearing the screens beneath, as logout does.
 */
public class ServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, MessageReceiverService.class);
		if (intent.getAction().equals("android.intent.action.START_SERVICE")) {
			context.startService(service);
			return;
		}
		context.stopService(service);
		if (intent.getAction().equals("com.miverix.chat.DELETE_USER_EVENT")) {
			Intent login = new Intent(context, Login.class);
			login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(login);
		}
	}
}
