/*
 * Broadcast receiver for audio cache events that keeps a Radio89534 reference; onReceive changes
 * nothing for any intent.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89534$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89534 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache events are not acted upon
    }
}
