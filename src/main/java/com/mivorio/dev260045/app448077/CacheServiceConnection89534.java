package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

/*
 * Takes the cache service once it is bound
 */
final class CacheServiceConnection89534 implements ServiceConnection
{
	final Radio89534 radio;
	
	CacheServiceConnection89534(Radio89534 radio)
	{
		this.radio=radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder, or this cast throws.
		radio.cacheService=(AudioCacheService)((ServiceBinder)service).getService();
		radio.cacheServiceBound=true;
		radio.cacheService.setItem("Radio89534_cache.dat");
		Radio89534.getDefaultRepeatMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// A disconnect clears the running flag and stops the time blinking; the service field is
		// left set.
		radio.cacheServiceBound=false;
		if (radio.currentTimeView != null)
		{
			radio.positionTicker.stop();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
		Radio89534.getDefaultRepeatMode();
	}
}
