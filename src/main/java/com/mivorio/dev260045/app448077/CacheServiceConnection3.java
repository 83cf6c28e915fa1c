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
     * Stores the cache service, marks it bound and gives the service this screen's
     * cache name.
     */
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        ServiceBinder sb = (ServiceBinder)binder;

        this.radio.audioCacheService = (AudioCacheService)sb.getService();
        this.radio.cacheServiceBound = true;

        this.radio.audioCacheService.setItem("Radio89438_cache.dat");
    }

    /**
     * The bound flag is cleared before the service is dropped.
     */
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.cacheServiceBound = false;
        this.radio.audioCacheService = null;
    }
}
