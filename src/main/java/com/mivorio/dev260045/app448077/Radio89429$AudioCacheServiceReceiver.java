/*
 * Broadcast receiver for audio cache events whose onReceive does nothing, so any broadcast it gets
 * has no effect.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89429$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio89429 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}
}
