/*
 * Keeps a Radio89441 screen's audioCacheService field and cacheServiceBound flag in step with the
 * state of its link to the audio cache service.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
    final Radio89441 radio;
	
    CacheServiceConnectionAlt(Radio89441 radio) {
        this.radio = radio;
    }

    /**
     * Stores the cache service, sets cacheServiceBound and gives the service this screen's cache name.
     */
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder is assumed to be this app's ServiceBinder; any other binder type throws
        // ClassCastException here.
        ServiceBinder sb = (ServiceBinder)binder;

        this.radio.audioCacheService = (AudioCacheService)sb.getService();
        this.radio.cacheServiceBound = true;

        this.radio.audioCacheService.setItem("Radio89441_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.radio.cacheServiceBound = false;
        // cacheServiceBound is already false by the time handleCacheDisconnect runs.
        this.radio.handleCacheDisconnect();
    }
}
