package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Receives the cache service binding and hands it a fixed data file name.
 */
final class CacheServiceConnection8 implements ServiceConnection {
    final Radio89473 radio;

    CacheServiceConnection8(Radio89473 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // cacheServiceBound is set before the cache file is assigned.
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.setItem("Radio89473_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect cacheServiceBound is cleared. audioCacheService itself is not reset here.
        this.radio.cacheServiceBound = false;
        this.radio.playlistLoader = null;
    }
}
