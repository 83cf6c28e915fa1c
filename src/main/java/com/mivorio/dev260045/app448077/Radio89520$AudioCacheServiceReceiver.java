/*
 * Passes each broadcast it receives on to the activity's usesAudioCache check, and ignores
 * broadcasts while no activity is set.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89520$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio89520 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (radio == null) {
			return;
		}
		radio.usesAudioCache();
	}

}
