package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A Broadcast Receiver to receive messages from the audio cache service. */
public class Radio89518$AudioCacheServiceReceiver extends BroadcastReceiver {

	/** The associated activity. */
	Radio89518	activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Caching is reported unsupported, so cache broadcasts change nothing here.
		Radio89518.isCachingSupported();
	}
}
