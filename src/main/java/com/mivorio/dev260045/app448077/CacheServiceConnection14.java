/*
 * Stores the bound AudioCacheService on the activity, sets the bound flag and passes the service
 * this activity's own name string. On disconnect it clears the bound flag and the activity's
 * cacheStore.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the audio cache service
 */
final class CacheServiceConnection14 implements ServiceConnection {
    final Radio89526 radio;

    CacheServiceConnection14(final Radio89526 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The binder must be a ServiceBinder; any other binder makes this cast throw
        // ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;

        // Runs right after the service is stored, so the service has this activity-specific name
        // before later calls use it.
        radio.audioCacheService.setItem("Radio89526_cache.dat");

        Radio89526.getRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        radio.cacheServiceBound = false;
        radio.cacheStore = null;

        Radio89526.getRepeatMode();
    }
}
