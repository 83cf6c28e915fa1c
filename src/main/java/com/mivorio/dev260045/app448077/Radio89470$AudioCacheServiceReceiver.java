package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; onReceive takes no action for any intent.
 */
public class Radio89470$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89470 radio;

    /** {@inheritDoc} */
    @Override
    public void onReceive(Context context, Intent intent) {
        Radio89470 radio = this.radio;
    }
}
