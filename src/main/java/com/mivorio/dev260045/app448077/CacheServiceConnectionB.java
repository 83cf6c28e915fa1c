package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/*
 * Takes the cache service once it is bound
 */
final class CacheServiceConnectionB implements ServiceConnection
{
	final Radio89532 radio;
	
	CacheServiceConnectionB(Radio89532 radio)
	{
		this.radio=radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder, or this cast throws.
		radio.audioCacheService=(AudioCacheService)((ServiceBinder)service).getService();
		radio.cacheServiceBound=true;
		radio.audioCacheService.setItem("Radio89532_cache.dat");
		Radio89532.getDefaultRepeatMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// A disconnect clears cacheServiceBound and stops the time blinking; the service field is left
		// set.
		radio.cacheServiceBound=false;
		radio.stopBlinking();
		Radio89532.getDefaultRepeatMode();
	}
}
