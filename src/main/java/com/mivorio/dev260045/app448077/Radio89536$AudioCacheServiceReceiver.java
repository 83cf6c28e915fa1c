package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference; a loaded, downloaded or deleted cache entry syncs the rows' cache
 * states again.
 */
public class Radio89536$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio89536 activity;

	public Radio89536$AudioCacheServiceReceiver(Radio89536 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.loadTask != null) {
			activity.loadTask.cancel(true);
		}
		activity.loadTask = new AltCacheSyncTask(activity);
		activity.loadTask.execute();
	}
}
