/*
 * Stores the audio cache service on the activity when bound, marks it bound and gives it a fixed
 * cache file name; on disconnect, clears the bound flag and cacheStore.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the audio cache service
 */
final class Radio89529CacheConnection implements ServiceConnection {
    final Radio89529 radio;

    Radio89529CacheConnection(final Radio89529 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // Throws ClassCastException if the binder is not a ServiceBinder.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.setItem("Radio89529_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        radio.cacheServiceBound = false;
        radio.cacheStore = null;
    }
}
