package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives notices from the cache service. */
public class Radio89483$AudioCacheServiceReceiver extends
		BroadcastReceiver {

	Radio89483 activity;

	public Radio89483$AudioCacheServiceReceiver(Radio89483 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Queries usesAudioCache(), then syncs the rows with the cache: a loaded, downloaded or
	 * deleted file changes their cache state.
	 */
	@Override
	public void onReceive(Context context,
			Intent intent) {
		Radio89483.usesAudioCache();
		activity.startCacheSync();
	}

}
