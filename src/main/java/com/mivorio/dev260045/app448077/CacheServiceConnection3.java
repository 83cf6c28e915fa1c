package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Radio89438 radio;
	
    CacheServiceConnection3(Radio89438 radio) {
        this.radio = radio;
    }

    /**
     * Stores the cache service, marks a refresh as pending and gives the service this screen's
     * cache name.
     */
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        ServiceBinder sb = (ServiceBinder)binder;

        this.radio.audioCacheService = (AudioCacheService)sb.getService();
        this.radio.pendingRefresh = true;

        this.radio.audioCacheService.setItem("Radio89438_cache.dat");
    }

    /**
     * The pending refresh is dropped before handleCacheDisconnect runs.
     */
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.pendingRefresh = false;
        this.radio.handleCacheDisconnect();
    }
}
