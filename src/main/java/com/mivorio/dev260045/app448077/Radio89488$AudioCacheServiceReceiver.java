package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference; each broadcast it receives syncs the rows with the cache.
 */
class Radio89488$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio89488 activity;

    public Radio89488$AudioCacheServiceReceiver(final Radio89488 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A loaded, downloaded or deleted file changes the rows' cache state.
        activity.startCacheSync();
    }
}
