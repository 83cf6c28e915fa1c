package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89494$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio89494 activity;
	
	public Radio89494$AudioCacheServiceReceiver(Radio89494 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// usesAudioCache always returns false and does nothing else.
		Radio89494.usesAudioCache();
		// A loaded, downloaded or deleted file changes the rows' cache state.
		activity.startCacheSync();
	}
}
