/*
 * Keeps an AudioService's reference to the bound AudioCacheService in step with the binding. The
 * reference and bound flag are set on connect and cleared on disconnect.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {

	final AudioService service;

	AudioServiceConnection2(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		// The binder must be a ServiceBinder; any other binder type throws ClassCastException here.
		service.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();

		service.cacheServiceBound = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// The flag is cleared before the reference is nulled, the reverse of the connect order.
		service.cacheServiceBound = false;
		service.cacheService = null;
	}
}
