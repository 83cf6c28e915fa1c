/*
 * Tracks the cache service binding for Radio89485. On connect it stores the service in
 * audioCacheService, sets the bound flag and gives the service the fixed item name
 * "Radio89485_cache.dat". On disconnect it clears the flag and drops any pending loader.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB2 implements ServiceConnection {
	final Radio89485 radio;
	
	CacheServiceConnectionB2(Radio89485 activity) {
		radio = activity;
	}
	
	public void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		radio.cacheServiceBound = true;
		radio.audioCacheService.setItem("Radio89485_cache.dat");
	}
	
	public void onServiceDisconnected(ComponentName name) {
		// cacheServiceBound is set only while the cache service is connected.
		radio.cacheServiceBound = false;
		radio.pendingLoader = null;
	}
}
