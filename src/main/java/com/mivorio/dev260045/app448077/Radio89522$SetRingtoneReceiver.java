/*
 * Receives the SetRingtoneService result broadcasts, RINGTONE_SET and ERROR, which onStart
 * registers it for and onStop unregisters. Neither action changes the activity, which it holds
 * only through its final field.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89522$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio89522 activity;
	
	public Radio89522$SetRingtoneReceiver(Radio89522 activity) {
		this.activity = activity; 
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	// Currently nothing to do here
        } else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {
        	// Nothing to do here at the moment either
        }
	}
};
