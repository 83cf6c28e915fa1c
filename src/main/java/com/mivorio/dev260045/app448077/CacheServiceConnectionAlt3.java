/*
 * Binds the audio cache service to a Radio89522 screen. On connect it stores the service, sets
 * cacheServiceBound and passes the service the file name "Radio89522_cache.dat".
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3 implements ServiceConnection {
   final Radio89522 radio;

   CacheServiceConnectionAlt3(Radio89522 radio) {
      this.radio = radio;
   }

   /**
    * Stores the cache service and points it at this screen's cache file; cacheServiceBound is true
    * while connected.
    */
   public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      this.radio.cacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
      this.radio.cacheServiceBound = true;
      this.radio.cacheService.setItem("Radio89522_cache.dat");
      Radio89522.getDefaultRepeatMode();
   }

   public final void onServiceDisconnected(ComponentName componentName) {
      this.radio.cacheServiceBound = false;
      // cacheStore is cleared along with the flag, so code that reads it after a disconnect sees
      // null.
      this.radio.cacheStore = null;
      Radio89522.getDefaultRepeatMode();
   }
}
