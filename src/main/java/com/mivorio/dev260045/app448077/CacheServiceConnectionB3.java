/*
 * Gives the Radio89501 activity its audio cache service. On connect it stores the service, sets
 * the connected flag and points the service at the cache file "Radio89501_cache.dat". On
 * disconnect it clears the flag.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB3 implements ServiceConnection
{
	final Radio89501 radio;

	CacheServiceConnectionB3(Radio89501 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;

		radio.audioCacheService = (AudioCacheService) binder.getService();
		radio.cacheServiceConnected = true;

		radio.audioCacheService.setItem("Radio89501" + "_cache.dat");

	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag and the sync task are cleared, so audioCacheService keeps pointing at the
		// old service.
		radio.cacheServiceConnected = false;

		// The cache-sync task is dropped because the service it reads is gone.
		radio.cacheSyncTask = null;

	}
}
