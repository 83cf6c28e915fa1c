package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

/**
 * SetRingtoneService's binding to AudioCacheService, which knows whether a track is downloaded.
 * The connection arrives on the main thread while the service's worker thread waits on connected.
 */
final class SetRingtoneCacheConnection implements ServiceConnection {

	final CountDownLatch connected = new CountDownLatch(1);

	volatile AudioCacheService cacheService;

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		if (binder instanceof ServiceBinder) {
			cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		}
		connected.countDown();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		cacheService = null;
	}
}
