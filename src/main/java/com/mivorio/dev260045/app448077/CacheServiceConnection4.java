/*
 * Ties the radio's cache-service reference to the binding: on connect it takes the service from
 * the binder, marks it bound and points it at a fixed cache file name; on disconnect it clears
 * both.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

 class CacheServiceConnection4 implements ServiceConnection {

  @Override
  public void onServiceConnected(ComponentName className, IBinder service) {
    // cacheServiceBound is true only between connect and disconnect of the cache service.
    radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    radio.cacheServiceBound = true;
    radio.audioCacheService.setItem("Radio89444_cache.dat");
  }

  @Override
  public void onServiceDisconnected(ComponentName className) {
    radio.cacheServiceBound = false;
    radio.audioCacheService = null;
  }

  CacheServiceConnection4(Radio89444 radio) {
    this.radio = radio;
  }

  private final Radio89444 radio;
}
