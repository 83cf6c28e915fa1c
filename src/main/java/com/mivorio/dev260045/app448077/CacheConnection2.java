package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The connection between this activity and the background cache service.
 * 
 */
final class CacheConnection2 implements ServiceConnection {

	final Radio89435 radio;

	CacheConnection2(Radio89435 radio) {
		this.radio = radio;
	}

	/**
	 * Sets the service reference before cacheServiceBound, so the flag is raised only once a service
	 * is available.
	 */
	public final void onServiceConnected(ComponentName className, IBinder service) {

		ServiceBinder binder = (ServiceBinder) service;

		// Keep a local reference to the service so we can interact with it
		this.radio.audioCacheService = (AudioCacheService) binder.getService();
		this.radio.cacheServiceBound = true;

		// Tell the service which file this activity's cache uses
		this.radio.audioCacheService.setItem("Radio89435_cache.dat");

		
		Radio89435.getDefaultRepeatMode();
	}

	/**
	 * Called on a lost connection, not on unbind. The flag is cleared before the service is
	 * dropped.
	 */
	public final void onServiceDisconnected(ComponentName className) {

		
		this.radio.cacheServiceBound = false;
		this.radio.audioCacheService = null;

		
		Radio89435.getDefaultRepeatMode();
	}

}
