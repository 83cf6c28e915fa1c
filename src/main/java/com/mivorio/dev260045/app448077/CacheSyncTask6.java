package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// class Radio89476$CacheSyncTask implements an AsyncTask to synchronize
// the cache and the currently loaded playlist.
final class CacheSyncTask6 extends AsyncTask
{
	// Property declaration.
	Radio89476 radio;
	
	
	// Class constructor.
	CacheSyncTask6(final Radio89476 radio)
	{
		this.radio = radio;
	}
	
	
	// Protected methods.
	// Synchronize the cache with the current playlist.
	@Override
	protected final Object doInBackground(final Object[] params)
	{			
		// Only continue if there is a current playlist and a cache service.
		if(radio.playlist == null
			|| radio.cacheService == null)
		{
			// Returns false rather than null so onPostExecute can unbox the result without a null
			// check.
			return new Boolean(false);
		}
		
		// Read in desired cache behavior.
		final boolean cacheEnabled = Prefs.isCacheEnabled();		
		// Both preferences are read once, so a change during the loop cannot split one pass
		// between two settings.
		final boolean autoDownload = Prefs.isAutoDownload();
		
		// Read in playback information.
		final boolean isCurrentPlaylist;
		AudioItem currentItem;
		CacheItem cacheItem;
		boolean modified = false;
		
		if(radio.audioService != null)
		{
			// Read playback information from service.
			isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
			
			// When the service holds a different playlist, AudioItem.empty() is used so no item
			// here matches as playing.
			if(isCurrentPlaylist)
				currentItem = radio.audioService.getCurrentItem();
			else
				currentItem = AudioItem.empty();
			
			// Iterate across items in the cache playlist, looking for items which
			// either need to be cached or currently need to be synced to the
			// current items.
			final int count = radio.playlist.size();
			
			for(int i = 0; i < count; ++i)
			{
				// Cancellation is checked once per item, so the current item is always finished
				// before the loop stops.
				if(isCancelled())
					break;
				
				// Get the audioItem at this position.
				AudioItem item = radio.playlist.getItem(i);
				final boolean isCurrentItem;
				
				// Null entries are skipped and never affect modified.
				if(item != null)
				{
					final String url = item.getUri();

					// Read in whether the current item matches.
					isCurrentItem = item.isSameAs(currentItem);
					
					// Flag and state reconciliation only runs when isPending is true for the path.
					if(radio.cacheService.isPending(url))
					{
						// Resolve the current cache state with the desired state.
						cacheItem = radio.cacheService.getCacheItem(url);
						
						// Update the desired flag for offline caching.
						if(cacheItem.isCached() && !(cacheEnabled && radio.isNewTrack(url)))
						{
							// A flag is only ever cleared here, never set: it is dropped unless
							// caching is on and isNewTrack holds for the path.
							radio.cacheService.setFlag(url, false);
							
							modified = true;
						}
						
						// Update the current state of the item based on
						// the current playback status.
						final CacheState state = cacheItem.getState();
						
						if(autoDownload
							&& state == CacheState.QUEUED)
						{
							// A download request does not set modified, because no flag or state
							// changes here.
							if(item.isCacheable() && !item.getTrackType().isLiveStream())
								radio.cacheService.download(item.getUri(), false, false);
						}
						else if((state == CacheState.PLAYING || state == CacheState.STREAMING)
							&& (!isCurrentPlaylist || !isCurrentItem))
						{
							// An item left PLAYING or STREAMING that is not the current playing
							// one is reset to STOPPED.
							radio.cacheService.setState(url, CacheState.STOPPED);
							
							modified = true;
						}
					}
					
					// If this is the current audioItem, try to get the current
					// playback status.
					if(isCurrentPlaylist
						&& isCurrentItem)
					{
						// Update current item state.
						if(radio.audioService.isPlaying())
						{
							// The current item's state is written on every pass even if unchanged,
							// so modified is true whenever it plays or is paused.
							if(radio.audioService.isStreaming())
							{
								radio.cacheService.setState(url, CacheState.STREAMING);
								modified = true;
							}
							else
							{
								radio.cacheService.setState(url, CacheState.PLAYING);
								modified = true;
							}
						}
						else if(radio.audioService.isPaused())
						{
							radio.cacheService.setState(url, CacheState.PAUSED);
							modified = true;
						}
					}
				}
			}
		}
		else
		{
			// Without the audio service only the offline caching flags are updated.
			final int count = radio.playlist.size();
			
			for(int i = 0; i < count; ++i)
			{
				if(isCancelled())
					break;
				
				// Get the audioItem at this position.
				AudioItem item = radio.playlist.getItem(i);				

				if(item != null)
				{
					final String url = item.getUri();
					// Update the desired flag for offline caching.
					if(radio.cacheService.isPending(url))
					{
						cacheItem = radio.cacheService.getCacheItem(url);
						
						if(cacheItem.isCached()
							&& !(cacheEnabled && radio.isNewTrack(url)))
						{
							radio.cacheService.setFlag(url, false);
							
							modified = true;
						}
					}
				}
			}
		}
		
		// True if any flag or state call ran. onPostExecute refreshes the list only in that case.
		return new Boolean(modified);
	}
	
	@Override
	protected final void onCancelled()
	{
		// Here to allow cancel to be called.
	}

	@Override
	protected final void onPostExecute(final Object result)
	{
		// Notify updates the playlist adapter.
		if(!isCancelled() && (Boolean) result)
		{
			final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
