package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service binding. cacheServiceBound follows the binding: true after connect, false after
 * disconnect.
 */
final class CacheServiceConnection13 implements ServiceConnection {
    CacheServiceConnection13(Radio89524 activity) {
        radio = activity;
    }

    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder bSvc) {
        // Get the service instance from the binder
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) bSvc).getService();
        radio.cacheServiceBound = true;
        // The cache service is pointed at the fixed name Radio89524_cache.dat on every connect.
        radio.audioCacheService.setItem("Radio89524_cache.dat");
        Radio89524.defaultRepeatMode();
    }

    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        Radio89524.clearCacheStore(radio);
        Radio89524.defaultRepeatMode();
    }

    final Radio89524 radio;
}
