package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference; each broadcast it receives syncs the rows with the cache.
 */
class Radio89491$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio89491 activity;

    public Radio89491$AudioCacheServiceReceiver(final Radio89491 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A loaded, downloaded or deleted file changes the rows' cache state.
        activity.startCacheSync();
    }
}
