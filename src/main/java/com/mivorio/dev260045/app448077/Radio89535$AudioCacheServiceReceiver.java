package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A loaded, downloaded or deleted cache entry syncs the rows' cache states again.
 */
public class Radio89535$AudioCacheServiceReceiver extends BroadcastReceiver{
    Radio89535 activity;

    public Radio89535$AudioCacheServiceReceiver(Radio89535 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
        }
        activity.metadataTask = new CacheSyncTask2(activity);
        activity.metadataTask.execute();
    }
}
