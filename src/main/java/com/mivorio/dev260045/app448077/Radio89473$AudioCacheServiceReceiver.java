package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the activity, but onReceive ignores every intent.
 */
public class Radio89473$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio89473 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
