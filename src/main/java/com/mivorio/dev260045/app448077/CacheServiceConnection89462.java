/*
 * Stores Radio89462's cache service on connect, marks it bound and passes it the section's .dat
 * name through setItem; a disconnect clears both the flag and the reference.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service for Radio89462 and points it at the section's cache file.
 */
final class CacheServiceConnection89462 implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws.
        radio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        radio.cacheServiceBound = true;
        radio.cacheService.setItem("Radio89462_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        // Code reading this field after a disconnect must expect null.
        radio.cacheService = null;
    }

    final Radio89462 radio;

    CacheServiceConnection89462(Radio89462 radio) {
        super();
        this.radio = radio;
    }
}
