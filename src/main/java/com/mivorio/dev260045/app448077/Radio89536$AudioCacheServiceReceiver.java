/*
 * A broadcast receiver whose onReceive takes no action, so any broadcast delivered to it is
 * dropped.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89536$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio89536 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts are not acted upon.
	}
}
