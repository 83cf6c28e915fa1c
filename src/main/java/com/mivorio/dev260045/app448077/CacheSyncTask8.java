package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Background task to sync the cache states of the playlist items with playback.
final class CacheSyncTask8 extends AsyncTask 
{
	/**
	 * Must be set before execute, since doInBackground uses it without a null check.
	 */
	Radio89491 radio;

	CacheSyncTask8(Radio89491 radio)
	{
		this.radio = radio;
	}

	@Override
	protected final void onCancelled()
	{
	}
	
	@Override
	protected final Object doInBackground(Object... params) 
	{
		// Becomes true on any cache change, so onPostExecute refreshes the list only when needed.
		boolean result = false;
		
		// Check if enabled
		if (radio.playlist != null && radio.cacheService != null) 
		{
			boolean cacheEnabled = Prefs.isCacheEnabled();
			boolean autoDownload = Prefs.isAutoDownload();
			
			if (radio.audioService != null) 
			{
				boolean isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// isCurrentItem only matters together with isCurrentPlaylist, so the empty
				// item never decides a row's state.
				AudioItem currentItem = (isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty());

				int count = radio.playlist.size();
				for (int i = 0; i < count; i++) {
					// Allow user to cancel us
					if (isCancelled())
						break;

					// Cancellation is checked once per item, so the loop stops between items, not
					// partway through one.
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) 
					{
						String url = item.getUri();
						boolean isCurrentItem = item.isSameAs(currentItem);

						if (radio.cacheService.isPending(url)) {
							CacheItem cachedItem = radio.cacheService.getCacheItem(url);
							
							// If stored, verify we want to use the cached copy
							if (cachedItem.isCached()) {
								// check if preference set
								if (!(cacheEnabled && radio.isDifferentFromLastHtml(url))) {
									// Cache use is switched off unless caching is enabled and
									// isDifferentFromLastHtml is true for this url.
									radio.cacheService.setFlag(url, false);
									
									// remember we made a change
									result = true;
								}
							}
							
							CacheState cacheState = cachedItem.getState();

							if (autoDownload && cacheState == CacheState.QUEUED) 
							{
								// Requeue queued items
								if (item.isCacheable() && item.getTrackType().isLiveStream() == false) 
								{
									// Only cacheable items that are not live streams are requeued;
									// requeuing does not set result, so it alone does not refresh
									// the list.
									radio.cacheService.download(item.getUri(),false, false);
								}
							} 
							else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) 
							{
								// if it's no longer the same, shutoff
								if (isCurrentPlaylist == false || isCurrentItem == false) 
								{
									// A PLAYING or STREAMING mark on any row other than this
									// playlist's current item is reset to STOPPED.
									radio.cacheService.setState(url, CacheState.STOPPED);

									// remember we made a change
									result = true;
								}
							}
						}
							
						// If we're playing item and it's this playlist, record playback state
						if (isCurrentPlaylist && isCurrentItem) 
						{
							// The current row is rewritten on every pass, so result is true
							// whenever this playlist is playing or paused.
							if (radio.audioService.isPlaying()) 
							{
								if (radio.audioService.isStreaming()) 
								{
									radio.cacheService.setState(url,CacheState.STREAMING);

									result = true;
								} 
								else 
								{
									radio.cacheService.setState(url, CacheState.PLAYING);
									
									// remember we made a change
									result = true;
								}
							} 
							else if (radio.audioService.isPaused()) 
							{
								radio.cacheService.setState(url, CacheState.PAUSED);
								
								// remember we made a change
								result = true;
							}

						}
					}
				}
			}
			else 
			{
				// No playback service, only check the stored items
				int count = radio.playlist.size();
				// Without the playback service only the stored-copy check runs; play states are
				// left unchanged.
				for (int i = 0; i < count; i++) 
				{
					// Allow user to cancel us
					if (isCancelled())
						break;

					AudioItem item = radio.playlist.getItem(i);
					if (item != null) 
					{
						String url = item.getUri();
						if (radio.cacheService.isPending(url)) 
						{
							CacheItem cachedItem = radio.cacheService.getCacheItem(url);
							
							// If stored, verify we want to use the cached copy
							if (cachedItem.isCached()) 
							{
								// check if preference set
								if (!(cacheEnabled && radio.isDifferentFromLastHtml(url))) 
								{
									radio.cacheService.setFlag(url, false);
									
									// remember we made a change
									result = true;
								}
							}
						}
					}
				}
				
			}
		}
		
		return new Boolean(result);
	}

	@Override
	protected final void onPostExecute(Object value) 
	{
		Boolean result = (Boolean) value;
		
        // Skips the refresh after a cancel, even if some items were already changed.
        if (isCancelled() == false && result.booleanValue() == true) 
        {
			// Update the UI if we made changes
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) 
			{
				adapter.notifyDataSetChanged();
			}
        }
	}
}
