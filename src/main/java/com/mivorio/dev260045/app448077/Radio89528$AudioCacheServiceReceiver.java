package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; its handler takes no action.
 */
public class Radio89528$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89528 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in this screen.
    }
}
