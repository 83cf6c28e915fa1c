package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// class Radio89476$CacheServiceConnection implements a ServiceConnection
// to allow this app to communicate Service events.
final class CacheServiceConnection9 implements ServiceConnection
{
	// Property delcaration.
	private final Radio89476 radio;
	
	
	// Class constructor.
	CacheServiceConnection9(final Radio89476 radio)
	{
		this.radio = radio;
	}
	
	
	// Public methods.
	// Occurs when bound service connection established.  Get the
	// service object and allow use of its methods.
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder)
	{
		// Only a ServiceBinder is accepted here; a service returning any other binder type makes
		// this cast throw.
		radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.cacheServiceBound = true;
		// The cache file name is specific to Radio89476, and CacheServiceConnection23 passes the
		// Radio89479 name instead.
		radio.cacheService.setItem("Radio89476_cache.dat");
	}

	// Occurs when bound service connection ends.
	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		// cacheService stays assigned after disconnect, so only cacheServiceBound tells callers the
		// connection is gone.
		radio.cacheServiceBound = false;
		
		radio.onCacheServiceDisconnect();
	}
}
