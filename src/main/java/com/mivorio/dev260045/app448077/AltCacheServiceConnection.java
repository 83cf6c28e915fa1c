package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

/**
 * Binds the cache service for Radio89536, sets cacheServiceBound and sets the cache file name.
 */
final class AltCacheServiceConnection implements ServiceConnection {
	
	final Radio89536 radio;
	
	AltCacheServiceConnection(Radio89536 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheServiceBound = true;
		
		radio.audioCacheService.setItem("Radio89536_cache.dat");
		
		Radio89536.getDefaultRepeatMode();
		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The flag is cleared and the time stops blinking. audioCacheService keeps its last
		// reference.
		radio.cacheServiceBound = false;
		if (radio.currentTimeView != null) {
			radio.progressTicker.stop();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
		Radio89536.getDefaultRepeatMode();
	}
	
}
