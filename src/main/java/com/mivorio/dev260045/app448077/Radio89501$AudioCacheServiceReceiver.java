package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for events from the audio cache service
 */
public class Radio89501$AudioCacheServiceReceiver extends BroadcastReceiver {

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Public Variables
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    Radio89501 radio;

    public Radio89501$AudioCacheServiceReceiver(Radio89501 radio) {
        this.radio = radio;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Public Methods
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onReceive(Context context, Intent intent) {
        // A cache change runs the cache-sync task, which brings the rows' cache flags and states
        // up to date.
        radio.trackInfoTask = new CacheSyncTaskB3(radio);
        radio.trackInfoTask.execute();
    }

}
