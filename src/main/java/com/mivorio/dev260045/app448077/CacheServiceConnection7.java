/*
 * Binds Radio89465 to the cache service. On connect it stores the service from the binder, sets
 * cacheServiceBound, and hands "Radio89465_cache.dat" to setItem.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7
  implements ServiceConnection
{
  final Radio89465 radio;

  CacheServiceConnection7(Radio89465 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder whose service is an AudioCacheService, or this cast
    // throws ClassCastException.
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.radio.cacheServiceBound = true;
    this.radio.audioCacheService.setItem("Radio89465_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the bound flag is cleared. audioCacheService itself is not reset here.
    this.radio.cacheServiceBound = false;
  }
}
