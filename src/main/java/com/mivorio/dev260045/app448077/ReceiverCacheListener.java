/*
 * Passes cache state changes to the service reached through the receiver's service field: first as
 * a broadcast, then to the service's listener if one is set.
 */
package com.mivorio.dev260045.app448077;

final class ReceiverCacheListener implements CacheListener
{
	final AudioCacheService$AudioCacheLoaderReceiver receiver;

	ReceiverCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public final void onStateChanged(String url, CacheState state)
	{
		this.receiver.service.broadcastStatusChange(url, state);
		if (this.receiver.service.listener != null) {
			this.receiver.service.listener.onStateChanged(url, state);
		}
	}
}
