package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver holding a Radio89497 in its activity field. A cache change runs the
 * activity's cache-sync task, which brings the rows' cache flags and states up to date.
 */
public class Radio89497$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio89497 activity;

	public Radio89497$AudioCacheServiceReceiver(Radio89497 radio89497) {
		activity = radio89497;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
    	Radio89497 activity = this.activity;
    	activity.trackInfoTask = new CacheSyncTaskA(activity);
    	activity.trackInfoTask.execute();
    }
}
