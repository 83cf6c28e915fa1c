/*
 * Receives set-ringtone service broadcasts for the activity passed to its constructor and compares
 * each action with the ringtone-set and error actions.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A BroadcastReceiver for messages from the set-ringtone service. */
public class Radio89518$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio89518	radio;

	public Radio89518$SetRingtoneReceiver(Radio89518 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (!"com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action);
		}
	}
}
