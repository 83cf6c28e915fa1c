/*
 * Brings the cache service's per-item flags and states in line with the playlist and with what the
 * audio service is playing, working off the UI thread. doInBackground walks the playlist in index
 * order and returns a Boolean that AsyncTask hands to onPostExecute, where a true value makes the
 * list redraw. The playlist, both services and the adapter are all read from the shared screen
 * object. Until that screen has both a playlist and a cache service, a run changes nothing and
 * reports false.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio89504CacheSyncTask extends AsyncTask<Object, Object, Object> {
    
    Radio89504 radio;
    Radio89504CacheSyncTask(Radio89504 radio) {
        this.radio = radio;
    }
    
    /**
     * Runs on a worker thread and returns true only if at least one setFlag or setState call was
     * made during the walk.
     */
    protected final Object doInBackground(Object[] params) {
    	boolean updateDisplay = false;
    	
    	if (radio.playlist != null && radio.cacheService != null)
    	{
    		boolean cacheEnabled = Prefs.isCacheEnabled();
			boolean autoDownload = Prefs.isAutoDownload();
			
    		if (radio.audioService != null)
    		{
    			boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
    	    	// When the playlists differ, currentItem is a placeholder; every use of isCurrentItem is
    	    	// also gated on samePlaylist.
    	    	AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty(); 
    	    	
    			int count = radio.playlist.size();
    		    
    			for (int i = 0; i < count; i++)
    			{
    				// Checked before each item, so a cancel stops the walk part way and leaves the
    				// changes to earlier items in place.
    				if (isCancelled())
    					break;
    				
    				AudioItem item = radio.playlist.getItem(i);
    				
    				if (item != null)
    				{
    					String itemUrl = item.getUri();
    					boolean isCurrentItem = item.isSameAs(currentItem);
    					
    					// Only pending items get the flag and state steps below, but the
    					// current-item update further down runs whether or not the item is
    					// pending.
    					if (radio.cacheService.isPending(itemUrl))
    		    		{
    						CacheItem cacheItem = radio.cacheService.getCacheItem(itemUrl);
    						
    		    			if (cacheItem.isCached())
    		    			{
    		    				// With caching on, every item but the last failed status-page URL
    		    				// keeps its flag.
    		    				if (cacheEnabled && radio.isNewTrack(itemUrl))
    		    				{
    		    					// Don't clear this item.
    		    				}
    		    				else
    		    				{
    		    					radio.cacheService.setFlag(itemUrl, false);
    		    					updateDisplay = true;
    		    				}
    		    			}
    		    			
    		    			CacheState state = cacheItem.getState();
    		    					 
    		    			// Auto-download starts queued items that are cacheable and not live
    		    			// streams.
    		    			if (autoDownload && state == CacheState.QUEUED)
    		    			{
    		    				if (item.isCacheable() && !item.getTrackType().isLiveStream())
    		    					radio.cacheService.download(item.getUri(), false, false);
    		    			}
    		    			else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
    		    			{
    		    				// Example: the service plays item 2 of this playlist while item 0
    		    				// is still recorded as PLAYING, so item 0 is set to STOPPED and
    		    				// item 2 is refreshed below.
    		    				if (!samePlaylist || !isCurrentItem)
    		    				{
    		    					radio.cacheService.setState(itemUrl, CacheState.STOPPED);
    		    					updateDisplay = true;
    		    				}
    		    			}
    		    		}
    					
    					// Update current item state.
    	    			if (samePlaylist && isCurrentItem)
    	    			{
    	    				// isPlaying is tested before isPaused, and streaming wins over
    	    				// PLAYING. If the service is neither playing nor paused, the current
    	    				// item keeps its state. During playback every run therefore sets
    	    				// updateDisplay, and the list redraws on each sync.
    	    				if (radio.audioService.isPlaying())
    	    				{
    	    					if (radio.audioService.isStreaming())
    	    					{
    	    						radio.cacheService.setState(itemUrl, CacheState.STREAMING);
        	    					updateDisplay = true;
    	    					}
    	    					else
    	    					{
    	    						radio.cacheService.setState(itemUrl, CacheState.PLAYING);
        	    					updateDisplay = true;
    	    					}
    	    				}
    	    				else if (radio.audioService.isPaused())
    	    				{
    	    					radio.cacheService.setState(itemUrl, CacheState.PAUSED);
    	    					updateDisplay = true;
    	    				}
    	    			}
    				}
    			}
    		}
    		else 
    		{
    			int count = radio.playlist.size();
    		    
    			for (int i = 0; i < count; i++)
    			{
    				if (isCancelled())
    					break;
    				
    				AudioItem item = radio.playlist.getItem(i);
    				
    				if (item != null)
    				{
    					String itemUrl = item.getUri();
    		    		
    					if (radio.cacheService.isPending(itemUrl))
    		    		{
    						CacheItem cacheItem = radio.cacheService.getCacheItem(itemUrl);
    						
    		    			if (cacheItem.isCached())
    		    			{
    		    				if (cacheEnabled && radio.isNewTrack(itemUrl))
    		    				{
    		    					// Don't clear this item.
    		    				}
    		    				else
    		    				{
    		    					radio.cacheService.setFlag(itemUrl, false);
    		    					updateDisplay = true;
    		    				}
    		    			}
    		    		}
    				}
    			}
    		}
    	}
    	else if (radio.playlist != null && radio.cacheService == null)
    	{
    		// Cache service not bound yet.
    	}
    	
        return new Boolean(updateDisplay);
    }
       
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(Object result) {
    	// AsyncTask skips onPostExecute for a cancelled task, and the isCancelled test keeps that
    	// guard here as well.
    	Boolean updateDisplay = (Boolean)result;
    	
    	if (!isCancelled() && updateDisplay)
    	{
    		BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
    		
    		if (adapter != null)
    		{
    			adapter.notifyDataSetChanged();
    		}
    	}
    }
}
