package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the activity: each cache broadcast syncs the rows with the cache.
 */
public class Radio89479$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio89479 activity;

	public Radio89479$AudioCacheServiceReceiver(Radio89479 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A loaded, downloaded or deleted file changes the rows' cache state.
		activity.startCacheSync();
	}
}
