/*
 * Tracks the binding to the audio cache service for Radio89535: on connect it takes the service
 * from the ServiceBinder, sets cacheServiceBound and points the service at "Radio89535_cache.dat";
 * on disconnect it clears the flag, stops the progress timer and leaves the time view visible.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

final class CacheServiceConnection25 implements ServiceConnection {
	
	final Radio89535 radio;
	
	CacheServiceConnection25(Radio89535 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheServiceBound = true;
		
		radio.cacheService.setItem("Radio89535_cache.dat");
		
		Radio89535.getDefaultRepeatMode();
		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The readiness flag is cleared and the time stops blinking. cacheService keeps its last
		// reference.
		radio.cacheServiceBound = false;
		if (radio.timeView != null) {
			radio.progressTimer.stop();
			radio.timeView.setVisibility(View.VISIBLE);
		}
		Radio89535.getDefaultRepeatMode();
	}
	
}
