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
        // pendingRefresh is set before the cache file is assigned.
        this.radio.pendingRefresh = true;
        this.radio.audioCacheService.setItem("Radio89473_cache.dat");
        Radio89473.access$4600();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect pendingRefresh is cleared. audioCacheService itself is not reset here.
        this.radio.pendingRefresh = false;
        Radio89473.access$7500(this.radio);
        Radio89473.access$4600();
    }
}
