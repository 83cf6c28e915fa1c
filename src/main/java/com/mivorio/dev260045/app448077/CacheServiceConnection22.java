/*
 * Binder callbacks that publish the cache service to the Radio89450 activity and name its cache
 * data file on connect. On disconnect, the service field is set back to null.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service for the activity. cacheServiceBound is true between connect and disconnect.
 */
final class CacheServiceConnection22 implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        radio.cacheServiceBound = true;
        // Each activity passes its own file name, here Radio89450_cache.dat, right after binding.
        radio.audioCacheService.setItem("Radio89450_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        // Clearing the field makes the activity's null checks on audioCacheService skip cache work
        // until the service reconnects.
        radio.audioCacheService = null;
    }

    final Radio89450 radio;

    CacheServiceConnection22(Radio89450 radio) {
        super();
        this.radio = radio;
    }
}
