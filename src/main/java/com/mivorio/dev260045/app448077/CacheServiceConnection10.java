/*
 * Tracks the cache service binding for Radio89483. On connect it stores the service, sets the
 * bound flag and gives the service the fixed item name "Radio89483_cache.dat". On disconnect it
 * clears the flag and drops any pending loader.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {
	final Radio89483 radio;
	
	CacheServiceConnection10(Radio89483 activity) {
		radio = activity;
	}
	
	public void onServiceConnected(ComponentName name, IBinder binder) {
		radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		radio.cacheServiceBound = true;
		radio.cacheService.setItem("Radio89483_cache.dat");
	}
	
	public void onServiceDisconnected(ComponentName name) {
		// cacheServiceBound is set only while the cache service is connected.
		radio.cacheServiceBound = false;
		radio.pendingLoader = null;
	}
}
