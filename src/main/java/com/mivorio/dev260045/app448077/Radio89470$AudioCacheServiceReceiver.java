package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts: each one syncs the rows with the cache.
 */
public class Radio89470$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89470 radio;

    public Radio89470$AudioCacheServiceReceiver(Radio89470 r) {
        super();
        radio = r;
    }

    /** {@inheritDoc} */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A loaded, downloaded or deleted file changes the rows' cache state.
        radio.startCacheSync();
    }
}
