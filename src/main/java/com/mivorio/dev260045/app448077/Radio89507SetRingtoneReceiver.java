/*
 * Listens, between the activity's onStart and onStop, for the ringtone service's RINGTONE_SET and
 * ERROR broadcasts; it tells the two actions apart but takes no action for either.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89507SetRingtoneReceiver extends BroadcastReceiver {
	final Radio89507 activity;
	
	public Radio89507SetRingtoneReceiver(Radio89507 activity) {
		this.activity = activity;
	}
	
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
