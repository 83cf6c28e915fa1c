/*
 * Receives the ringtone-set and ringtone-error broadcasts; both branches are empty, so neither
 * outcome changes the activity it holds.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89429$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio89429 radio;

	public Radio89429$SetRingtoneReceiver(Radio89429 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The string constant is the receiver of equals, so a null action matches neither branch.
		if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
