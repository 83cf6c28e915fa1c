/*
 * Binds the audio cache service for a Radio89456 screen. On connect it stores the service, sets
 * cacheServiceBound and passes the service the fixed name Radio89456_cache.dat. On disconnect it
 * clears both fields.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {

   final Radio89456 radio;

   CacheServiceConnection6( Radio89456 radio )
   {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected( ComponentName unused, IBinder service )
   {
      // A binder that is not a ServiceBinder throws ClassCastException before the bound flag is
      // set.
      radio.audioCacheService = (AudioCacheService) ( (ServiceBinder) service ).getService();
      radio.cacheServiceBound = true;
      // setItem runs only after the field has been assigned.
      radio.audioCacheService.setItem( "Radio89456_cache.dat" );
   }

   @Override
   public final void onServiceDisconnected( ComponentName unused )
   {
      // cacheServiceBound is cleared before the service reference is released.
      radio.cacheServiceBound = false;
      radio.audioCacheService = null;
   }
}
