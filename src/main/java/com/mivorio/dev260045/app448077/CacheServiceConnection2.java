/*
 * Stores the bound cache service on the host Radio89429 and points it at the fixed item name
 * "Radio89429_cache.dat". On disconnect both the flag and the reference are cleared, so host code
 * then sees a null audioCacheService.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
    implements ServiceConnection
{

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.audioCacheServiceConnected = true;
        radio.audioCacheService.setItem("Radio89429_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.audioCacheServiceConnected = false;
        radio.audioCacheService = null;
    }

    final Radio89429 radio;

    CacheServiceConnection2(Radio89429 host)
    {
        radio = host;
    }
}
