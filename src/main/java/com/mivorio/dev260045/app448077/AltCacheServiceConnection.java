package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Radio89536, sets playerActive and sets the cache file name.
 */
final class AltCacheServiceConnection implements ServiceConnection {
	
	final Radio89536 radio;
	
	AltCacheServiceConnection(Radio89536 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.playerActive = true;
		
		radio.audioCacheService.setItem("Radio89536_cache.dat");
		
		radio.getPlaylistListener();
		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared here. audioCacheService keeps its last reference.
		radio.playerActive = false;
		radio.stopTimeTicker();
		radio.getPlaylistListener();
	}
	
}
