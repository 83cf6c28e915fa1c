/*
 * Compares each SetRingtoneService broadcast action with the RINGTONE_SET and ERROR actions that
 * the activity registers for in onStart; neither match changes any state.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for messages from SetRingtoneService.
 */
public class Radio89447$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio89447 activity;

	public Radio89447$SetRingtoneReceiver(Radio89447 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action);
		}
	}
}
