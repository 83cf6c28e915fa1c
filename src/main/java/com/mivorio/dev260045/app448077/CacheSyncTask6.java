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
	protected final Object doInBackground(final Object[] arg0)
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
		final boolean cacheAll = Prefs.isCacheEnabled();		
		// Both preferences are read once, so a change during the loop cannot split one pass
		// between two settings.
		final boolean cacheStream = Prefs.isAutoDownload();
		
		// Read in playback information.
		final boolean isCurrent;
		AudioItem currentItem;
		CacheItem cacheItem;
		boolean modified = false;
		
		if(radio.audioService != null)
		{
			// Read playback information from service.
			isCurrent = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
			
			// When the service holds a different playlist, AudioItem.empty() is used so no item
			// here matches as playing.
			if(isCurrent)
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
				final boolean isPlaying;
				
				// Null entries are skipped and never affect modified.
				if(item != null)
				{
					final String item2 = item.getUri();

					// Read in whether the current item matches.
					isPlaying = item.isSameAs(currentItem);
					
					// Flag and state reconciliation only runs when isPending is true for the path.
					if(radio.cacheService.isPending(item2))
					{
						// Resolve the current cache state with the desired state.
						cacheItem = radio.cacheService.getCacheItem(item2);
						
						// Update the desired flag for offline caching.
						if(cacheItem.isCached() && !(cacheAll && radio.isCacheable(item2)))
						{
							// A flag is only ever cleared here, never set: it is dropped unless
							// cache-all is on and the path is cacheable.
							radio.cacheService.setFlag(item2, false);
							
							modified = true;
						}
						
						// Update the current state of the item based on
						// the current playback status.
						final CacheState state = cacheItem.getState();
						
						if(cacheStream
							&& state == CacheState.QUEUED)
						{
							// A download request does not set modified, because no flag or state
							// changes here.
							if(item.isCacheable() && !item.getTrackType().isLiveStream())
								radio.cacheService.download(item.getUri(), false, false);
						}
						else if((state == CacheState.PLAYING || state == CacheState.STREAMING)
							&& (!isCurrent || !isPlaying))
						{
							// An item left PLAYING or STREAMING that is not the current playing
							// one is reset to STOPPED.
							radio.cacheService.setState(item2, CacheState.STOPPED);
							
							modified = true;
						}
					}
					
					// If this is the current audioItem, try to get the current
					// playback status.
					if(isCurrent
						&& isPlaying)
					{
						// Update current item state.
						if(radio.audioService.isPlaying())
						{
							// The current item's state is written on every pass even if unchanged,
							// so modified is true whenever it plays or is paused.
							if(radio.audioService.isStreaming())
							{
								radio.cacheService.setState(item2, CacheState.STREAMING);
								modified = true;
							}
							else
							{
								radio.cacheService.setState(item2, CacheState.PLAYING);
								modified = true;
							}
						}
						else if(radio.audioService.isPaused())
						{
							radio.cacheService.setState(item2, CacheState.PAUSED);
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
					final String item2 = item.getUri();
					// Update the desired flag for offline caching.
					if(radio.cacheService.isPending(item2))
					{
						cacheItem = radio.cacheService.getCacheItem(item2);
						
						if(cacheItem.isCached()
							&& !(cacheAll && radio.isCacheable(item2)))
						{
							radio.cacheService.setFlag(item2, false);
							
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
	protected final void onPostExecute(final Object update)
	{
		// Notify updates the playlist adapter.
		if(!isCancelled() && (Boolean) update)
		{
			final BaseAdapter adapt = (BaseAdapter) radio.getListAdapter();
			
			if(adapt != null)
				adapt.notifyDataSetChanged();
		}
	}
}
