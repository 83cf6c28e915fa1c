/*
 * Publishes the bound cache service on the screen and sets cacheServiceBound. The cache sync task
 * reads that cacheService field and does nothing while it is null.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio89507CacheConnection implements ServiceConnection {
	
	private final Radio89507 radio;
	
	Radio89507CacheConnection(Radio89507 aRadio) {
		radio = aRadio;
	}
    
    @Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		ServiceBinder binder = (ServiceBinder)service;
		radio.cacheService = (AudioCacheService)binder.getService();
		radio.cacheServiceBound = true;
		// Right after binding, the cache service is given this screen's own data file name.
		radio.cacheService.setItem("Radio89507_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// A disconnect clears the bound flag and drops the cache-sync task.
		radio.cacheServiceBound = false;
		radio.cacheSyncTask = null;
	}
}
