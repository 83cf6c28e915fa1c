package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service binding for Radio89513. cacheServiceBound is set true on connect and false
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
        radio.cacheServiceBound = true;
        radio.audioCacheService.setItem("Radio89513_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        radio.cacheSyncTask = null;
    }
}
