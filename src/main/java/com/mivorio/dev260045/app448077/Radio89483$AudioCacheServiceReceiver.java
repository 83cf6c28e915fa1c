package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives notices from the cache service. */
public class Radio89483$AudioCacheServiceReceiver extends
		BroadcastReceiver {

	Radio89483 activity;

	/**
	 * Only queries usesAudioCache(); the received intent is not otherwise used.
	 */
	@Override
	public void onReceive(Context context,
			Intent intent) {
		Radio89483.usesAudioCache();
	}

}
