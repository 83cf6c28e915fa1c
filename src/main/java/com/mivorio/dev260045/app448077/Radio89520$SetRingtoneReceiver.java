/*
 * Tells apart the ringtone service's set and error broadcasts by their action; neither branch
 * touches the activity it holds.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89520$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio89520 radio;

	public Radio89520$SetRingtoneReceiver(Radio89520 audioList) {
		this.radio = audioList;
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
