/*
 * Binds Radio89497 to the audio cache service. On connect it takes the service from the binder,
 * marks it bound and points it at a fixed cache file name. On disconnect it clears that state.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
		final Radio89497 radio;

		CacheServiceConnection11(final Radio89497 radio) {
			this.radio = radio;
		}

		@Override
		public final void onServiceConnected(final ComponentName className, final IBinder service) {
			// The binder must be a ServiceBinder whose service is an AudioCacheService; any other
			// type throws ClassCastException here.
			radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
			radio.cacheServiceBound = true;
			// setItem is called only after the field and flag are set, so the service is already
			// reachable through radio when it is configured.
			radio.audioCacheService.setItem("Radio89497_cache.dat");

		}

		@Override
		public final void onServiceDisconnected(final ComponentName className) {
			// On disconnect cacheServiceBound is cleared and the cache-sync task is dropped.
			radio.cacheServiceBound = false;
			radio.cacheSyncTask = null;

		}
	}
