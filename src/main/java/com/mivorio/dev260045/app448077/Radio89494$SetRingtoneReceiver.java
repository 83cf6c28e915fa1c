/*
 * Receives, for the activity, the ringtone service's set and error broadcasts that onStart
 * registers it for; onReceive reads the action and matches it against those two names.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89494$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio89494 activity;
	
	public Radio89494$SetRingtoneReceiver(Radio89494 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
