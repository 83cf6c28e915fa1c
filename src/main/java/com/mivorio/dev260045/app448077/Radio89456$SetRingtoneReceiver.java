/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Radio89456 screen,
 * which registers it in onStart; neither branch takes any action.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89456$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio89456 radio;

	public Radio89456$SetRingtoneReceiver(Radio89456 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
