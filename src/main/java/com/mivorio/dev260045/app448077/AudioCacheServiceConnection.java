/*
 * Hands the cache service to a Radio89491 instance when binding completes and resets the binding
 * state when the connection drops.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding through cacheServiceBound and names this activity's cache file on
 * connect.
 */
final class AudioCacheServiceConnection implements ServiceConnection 
{
	final Radio89491 radio;
	
	AudioCacheServiceConnection(Radio89491 radio)
	{
		this.radio = radio;
	}
	
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) 
    {
		// The cast throws ClassCastException if the service returns any binder other than
		// ServiceBinder.
		ServiceBinder binder = (ServiceBinder) service;
		
		// get service
		radio.cacheService = (AudioCacheService) binder.getService();
		radio.cacheServiceBound = true;
		
		radio.cacheService.setItem("Radio89491_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(ComponentName className) 
    {
		radio.cacheServiceBound = false;
		// A disconnect also discards the activity's playlist loader reference.
		radio.playlistLoader = null;
    }
}
