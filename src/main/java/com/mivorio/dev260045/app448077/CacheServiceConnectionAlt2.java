/*
 * Binds the audio cache service for a Radio89459 screen. On connect it stores the service, sets
 * cacheServiceBound and passes it the fixed name Radio89459_cache.dat. On disconnect it clears the
 * flag and calls Radio89459.clearLoadTask for the screen.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {

   final Radio89459 radio;

   CacheServiceConnectionAlt2( Radio89459 radio )
   {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected( ComponentName unused, IBinder service )
   {
      // A binder that is not a ServiceBinder throws ClassCastException here, and the bound flag
      // stays unchanged.
      radio.audioCacheService = (AudioCacheService) ( (ServiceBinder) service ).getService();
      radio.cacheServiceBound = true;
      // The name differs from the Radio89456 connection, so each screen hands the service its own
      // file name.
      radio.audioCacheService.setItem( "Radio89459_cache.dat" );
      Radio89459.getDefaultRepeatMode();
   }

   @Override
   public final void onServiceDisconnected( ComponentName unused )
   {
      // cacheServiceBound is cleared before the service reference is released.
      radio.cacheServiceBound = false;
      Radio89459.clearLoadTask( radio );
      Radio89459.getDefaultRepeatMode();
   }
}
