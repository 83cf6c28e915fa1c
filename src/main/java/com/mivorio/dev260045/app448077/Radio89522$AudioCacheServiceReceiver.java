/*
 * Receives broadcasts for the Radio89522 activity through its activity field, changing nothing on
 * any intent.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89522$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio89522 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
};
