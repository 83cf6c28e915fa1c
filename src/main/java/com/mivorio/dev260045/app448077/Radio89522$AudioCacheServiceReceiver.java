package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts and brings the rows' cache states in line with them.
 */
public class Radio89522$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio89522 activity;
	
	public Radio89522$AudioCacheServiceReceiver(Radio89522 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		activity.infoTask = new CacheRefreshTask5(activity);
		activity.infoTask.execute();
	}
};
