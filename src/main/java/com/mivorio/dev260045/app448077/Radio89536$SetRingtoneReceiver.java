/*
 * Listens for the ringtone service's result broadcasts; the activity registers it in onStart and
 * unregisters it in onStop, and onReceive only compares the action strings and changes nothing.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89536$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio89536 activity;

	public Radio89536$SetRingtoneReceiver(Radio89536 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Neither result is reported to the user.
		if (!"com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action);
		}
	}
}
