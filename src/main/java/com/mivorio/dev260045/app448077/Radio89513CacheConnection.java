package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service binding for Radio89513. cacheBound is set true on connect and false
 * on disconnect.
 */
final class Radio89513CacheConnection implements ServiceConnection {
    private final Radio89513 radio;

    Radio89513CacheConnection(Radio89513 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder localBinder) {
        // The cast throws ClassCastException unless the binder is a ServiceBinder wrapping an
        // AudioCacheService.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) localBinder).getService();
        radio.cacheBound = true;
        radio.audioCacheService.setItem("Radio89513_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        radio.cacheSyncTask = null;
    }
}
