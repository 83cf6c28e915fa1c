/*
 * Binds the audio cache service to a Radio89520 screen. On connect it stores the service, sets
 * cacheServiceBound and passes the service the file name "Radio89520_cache.dat".
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
   final Radio89520 radio;

   CacheServiceConnection12(Radio89520 radio) {
      this.radio = radio;
   }

   /**
    * Stores the cache service and points it at this screen's cache file; cacheServiceBound is true
    * while connected.
    */
   public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
      this.radio.cacheServiceBound = true;
      this.radio.audioCacheService.setItem("Radio89520_cache.dat");
      this.radio.getRepeatMode();
   }

   public final void onServiceDisconnected(ComponentName componentName) {
      this.radio.cacheServiceBound = false;
      // cacheStore is cleared along with the flag, so code that reads it after a disconnect sees
      // null.
      this.radio.cacheStore = null;
      this.radio.getRepeatMode();
   }
}
