/*
 * Matches the ringtone service's set and error broadcasts; neither branch touches the activity it
 * holds, so receiving either has no effect.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89476$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio89476 activity;

	public Radio89476$SetRingtoneReceiver(Radio89476 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
