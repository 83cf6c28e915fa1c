package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, marks it ready and sets its cache file name.
 */
final class CacheServiceConnection implements ServiceConnection {
	
	final Radio89535 radio;
	
	CacheServiceConnection(Radio89535 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.serviceReady = true;
		
		radio.cacheService.setItem("Radio89535_cache.dat");
		
		radio.getPlaylistListener();
		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the readiness flag is cleared here. cacheService keeps its last reference.
		radio.serviceReady = false;
		radio.stopPatience();
		radio.getPlaylistListener();
	}
	
}
