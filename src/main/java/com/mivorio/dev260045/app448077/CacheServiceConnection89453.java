/*
 * Stores Radio89453's cache service on connect, marks it bound and passes it the section's .dat
 * name through setItem; a disconnect clears both the flag and the reference.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service for Radio89453 and points it at the section's cache file.
 */
final class CacheServiceConnection89453 implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.setItem("Radio89453_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        // Code reading this field after a disconnect must expect null.
        radio.audioCacheService = null;
    }

    final Radio89453 radio;

    CacheServiceConnection89453(Radio89453 radio) {
        super();
        this.radio = radio;
    }
}
