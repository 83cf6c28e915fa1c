/*
 * Gives the Radio89504 activity its audio cache service. On connect it stores the service, sets
 * cacheServiceBound and points the service at "Radio89504_cache.dat". On disconnect it clears the
 * bound flag.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionC implements ServiceConnection
{
	final Radio89504 radio;

	CacheServiceConnectionC(Radio89504 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;

		radio.cacheService = (AudioCacheService) binder.getService();
		radio.cacheServiceBound = true;

		radio.cacheService.setItem("Radio89504" + "_cache.dat");

	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag and the sync task are cleared, so cacheService keeps its old reference.
		radio.cacheServiceBound = false;

		// The cache-sync task is dropped because the service it reads is gone.
		radio.cacheSyncTask = null;

	}
}
