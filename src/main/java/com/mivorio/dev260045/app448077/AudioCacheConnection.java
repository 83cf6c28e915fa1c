package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection
    implements ServiceConnection
{

    /**
     * Stores the cache service, marks it bound and gives it this screen's cache file.
     */
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.setItem("Radio89426_cache.dat");
    }

    /**
     * Called on a lost connection, not on unbind.
     */
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.cacheServiceBound = false;
        radio.audioCacheService = null;
    }

    final Radio89426 radio;

    AudioCacheConnection(Radio89426 host)
    {
        radio = host;
    }
}
