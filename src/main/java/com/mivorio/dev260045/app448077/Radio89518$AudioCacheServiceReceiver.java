package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A Broadcast Receiver to receive messages from the audio cache service. */
public class Radio89518$AudioCacheServiceReceiver extends BroadcastReceiver {

	/** The associated activity. */
	Radio89518	activity;

	public Radio89518$AudioCacheServiceReceiver(Radio89518 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A cache change runs the cache-sync task, which brings the rows' cache flags and states
		// up to date.
		Radio89518.isCachingSupported();
		activity.infoTask = new PlaylistCacheSyncTask(activity);
		activity.infoTask.execute();
	}
}
