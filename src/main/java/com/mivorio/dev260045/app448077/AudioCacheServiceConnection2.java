/*
 * Connects a Radio89494 instance to the cache service: on connect it stores the service and names
 * the activity's cache file, and on disconnect it clears the bound flag and calls
 * Radio89494.clearExpandTask.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection2 implements ServiceConnection 
{
	final Radio89494 radio;
	
	AudioCacheServiceConnection2(Radio89494 radio)
	{
		this.radio = radio;
	}
	
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) 
    {
		ServiceBinder binder = (ServiceBinder) service;
		
		// get service
		radio.audioCacheService = (AudioCacheService) binder.getService();
		// cacheServiceBound follows this cache service binding: set on connect, cleared on disconnect.
		radio.cacheServiceBound = true;
		
		// setItem is called through the field assigned above, so that assignment must come first.
		radio.audioCacheService.setItem("Radio89494_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(ComponentName className) 
    {
		radio.cacheServiceBound = false;
		Radio89494.clearExpandTask(radio);
    }
}
