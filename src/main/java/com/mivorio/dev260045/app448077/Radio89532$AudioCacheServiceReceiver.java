package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; a loaded, downloaded or deleted entry syncs the rows'
 * cache states again.
 */
public class Radio89532$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89532 activity;

    public Radio89532$AudioCacheServiceReceiver(Radio89532 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.cacheSyncTask != null) {
            activity.cacheSyncTask.cancel(true);
        }
        activity.cacheSyncTask = new CacheSyncTask89532(activity);
        activity.cacheSyncTask.execute();
    }
}
