package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A cache change runs the activity's cache-sync task, which brings the rows' cache flags and
 * states up to date.
 */
public class Radio89507AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio89507 activity;

	public Radio89507AudioCacheServiceReceiver(Radio89507 activity) {
		this.activity = activity;
	}
	
	public void onReceive(Context context, Intent in) {
		activity.cacheSyncTask = new Radio89507CacheSyncTask(activity);
		activity.cacheSyncTask.execute();
	}
}
