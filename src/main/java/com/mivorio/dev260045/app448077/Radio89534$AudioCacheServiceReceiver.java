package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; a loaded, downloaded or deleted entry syncs the rows'
 * cache states again.
 */
public class Radio89534$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89534 radio;

    public Radio89534$AudioCacheServiceReceiver(Radio89534 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (radio.loadTask != null) {
            radio.loadTask.cancel(true);
        }
        radio.loadTask = new CacheSyncTask89534(radio);
        radio.loadTask.execute();
    }
}
