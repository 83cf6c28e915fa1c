package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; it brings the rows' cache states in line with them.
 */
public class Radio89528$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89528 activity;

    Radio89528$AudioCacheServiceReceiver(final Radio89528 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.metadataTask = new Radio89528CacheSyncTask(activity);
        activity.metadataTask.execute();
    }
}
