/*
 * Binds the cache service to Radio89488. On connect it unwraps the binder, stores the
 * AudioCacheService, sets cacheServiceBound and calls setItem with a fixed file name. On
 * disconnect it clears the bound flag and the playlist loader.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection implements ServiceConnection {
    final Radio89488 radio;

    RadioCacheServiceConnection(Radio89488 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast requires a ServiceBinder whose service is an AudioCacheService; any other
        // binder type throws ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.setItem("Radio89488_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        radio.clearPlaylistLoader();
    }
}
