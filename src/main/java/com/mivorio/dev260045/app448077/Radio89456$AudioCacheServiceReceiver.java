/*
 * Receives broadcasts for a Radio89456 screen; onReceive only copies the radio field into a local
 * and does nothing more.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89456$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio89456 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio89456 radio = this.radio;
	}
}
