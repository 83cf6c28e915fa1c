package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/*
 * Syncs the cache state of the playlist items with playback, returns true if anything changed.
 */
final class CacheSyncTask89534 extends AsyncTask
{
	/**
	 * Set by the constructor; both callbacks dereference it without a null check.
	 */
	Radio89534 radio;
	
	CacheSyncTask89534(Radio89534 radio)
	{
		this.radio=radio;
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		// doInBackground always returns a Boolean, so unboxing here cannot meet null.
		boolean changed = (Boolean)result;
		// The list is refreshed only when a pass changed something and the task was not cancelled.
		if (!isCancelled() && changed)
		{
			// The list adapter must be a BaseAdapter, or this cast throws.
			BaseAdapter theAdapter = (BaseAdapter)radio.getListAdapter();
			if (theAdapter != null)
			{
				theAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Nothing to do on cancel: the partial result is dropped and the list keeps its current
	 * display.
	 */
	@Override
	protected final void onCancelled()
	{
	}
	
	@Override
	protected final Object doInBackground(Object[] params)
	{
		/*
		 * Nothing to do without a playlist and the cache service
		 */
		if (radio.playlist == null || radio.cacheService == null)
		{
			return new Boolean(false);
		}

		boolean changed = false;
		// Both settings are read once, so every item in one pass uses the same values.
		final boolean canCache = Prefs.isCacheEnabled();
		final boolean autoCache = Prefs.isAutoDownload();

		/*
		 * Without the audio service only the flags of the cache items are checked
		 */
		if (radio.service == null)
		{
			// The size is taken once; a null item is skipped rather than ending the pass.
			int count = radio.playlist.size();

			/*
			 * Stop on cancellation
			 */
			for (int i = 0; i < count && !isCancelled(); i++)
			{
				AudioItem item = radio.playlist.getItem(i);
				if (item != null)
				{
					final String itemUrl = item.getUri();
					if (radio.cacheService.isPending(itemUrl))
					{
						final CacheItem cacheItem = radio.cacheService.getCacheItem(itemUrl);
						// The flag survives only when caching is enabled and hasNewHtml
						// holds. getCacheItem is assumed non-null once isPending is true.
						if (cacheItem.isCached() && (!canCache || !radio.hasNewHtml(itemUrl)))
						{
							radio.cacheService.setFlag(itemUrl, false);
							changed = true;
						}
					}
				}
			}
			return new Boolean(changed);
		}

		boolean playingThis = radio.playlist.isSamePlaylist(radio.service.getPlaylist());
		// When another playlist is playing, items are matched against an empty item, and the
		// play-state block below never runs.
		AudioItem playingItem = playingThis ? radio.service.getCurrentItem() : AudioItem.empty();
		
		/*
		 * Sync the state of every item with the service
		 */
		int count = radio.playlist.size();

		/*
		 * We always stop on cancellation requests
		 */
		for (int i = 0; i < count && !isCancelled(); i++)
		{
			AudioItem item = radio.playlist.getItem(i);
			if (item != null)
			{
				final String itemUrl = item.getUri();
				final boolean current = item.isSameAs(playingItem);

				if (radio.cacheService.isPending(itemUrl))
				{
					/*
					 * Clear the flag unless caching is enabled and hasNewHtml holds for this url
					 */
					CacheItem cacheItem = radio.cacheService.getCacheItem(itemUrl);
					if (cacheItem.isCached() && (!canCache || !radio.hasNewHtml(itemUrl)))
					{
						radio.cacheService.setFlag(itemUrl, false);
						changed = true;
					}
					
					/*
					 * Queued state and auto cache? Download it if it should be cached and isn't already
					 */
					CacheState oldState = cacheItem.getState();
					if (autoCache && oldState == CacheState.QUEUED)
					{
						if (item.isCacheable() && !item.getTrackType().isLiveStream())
						{
							// A download does not set changed; its state shows up on a later pass.
							radio.cacheService.download(item.getUri(), false, false);
						}
					}
					
					/*
					 * If this track is not the one playing and it is in a Playing or Streaming state, place in stopped state
					 */
					else if ((oldState == CacheState.PLAYING || oldState == CacheState.STREAMING) && (!playingThis || !current))
					{
						// QUEUED items under auto cache never reach this stop step because of the
						// else.
						radio.cacheService.setState(itemUrl, CacheState.STOPPED);
						changed = true;
					}
				}
				
				/*
				 * Set status to indicate playing state
				 */
				if (playingThis && current)
				{
					// The state is written on every pass for the current item, so changed is true
					// whenever it is playing or paused.
					if (radio.service.isPlaying())
					{
						if (radio.service.isStreaming())
						{
							radio.cacheService.setState(itemUrl, CacheState.STREAMING);
							changed = true;
						}
						else
						{
							radio.cacheService.setState(itemUrl, CacheState.PLAYING);
							changed = true;
						}
					}
					else if (radio.service.isPaused())
					{
						radio.cacheService.setState(itemUrl, CacheState.PAUSED);
						changed = true;
					}
				}
			}
		}
		return new Boolean(changed);
	}
}
