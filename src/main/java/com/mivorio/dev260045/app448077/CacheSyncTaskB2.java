/*
 * Reconciles the cache record of each playlist item with the current preferences and playback, and
 * reports whether any record changed. doInBackground walks radio.playlist against
 * radio.cacheService. With the audio service present it also queues downloads, resets stale
 * playing or streaming marks and marks the current item as streaming, playing or paused. Without
 * the audio service it only clears cached flags. onPostExecute then asks the list adapter to
 * redraw when the result is true.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskB2 extends AsyncTask {
	Radio89483 radio;
	
	CacheSyncTaskB2(Radio89483 activity) {
		radio = activity;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		
		boolean result;
		
		// With no playlist or no cache service, nothing is examined and false is returned.
		if(radio.playlist == null || radio.cacheService == null) {
			result = changed;
		} else {
			boolean cacheEnabled = Prefs.isCacheEnabled();
			boolean autoDownload = Prefs.isAutoDownload();
			
			if(radio.audioService != null) {
				boolean isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// When the service plays another playlist, items are compared against an empty
				// item rather than the service's current one.
				AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				
				int count = radio.playlist.size();
				
				// isCancelled() is checked before each item, so a cancel ends the walk early;
				// changes already made stay.
				for(int j = 0; j < count && ! isCancelled(); j++) {
					AudioItem item = radio.playlist.getItem(j);
					
					if(item != null) {
						String url = item.getUri();
						boolean isCurrentItem = item.isSameAs(currentItem);
						
						if(radio.cacheService.isPending(url)) {
							CacheItem cacheItem = radio.cacheService.getCacheItem(url);
							// The cached flag stays only while caching is enabled and hasNewHtml
							// is true for this URL. Otherwise it is cleared.
							if(cacheItem.isCached() && ! (cacheEnabled && radio.hasNewHtml(url))) {
								radio.cacheService.setFlag(url, false);
								changed = true;
							}
							
							CacheState state = cacheItem.getState();
							
							if(autoDownload && state == CacheState.QUEUED) {
								// Live streams and non-cacheable items are not downloaded, even
								// when queued.
								if(item.isCacheable() && ! item.getTrackType().isLiveStream()) {
									radio.cacheService.download(item.getUri(), false, false);
								}
							} else if(state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// A PLAYING or STREAMING mark on any item other than the service's
								// current item in this playlist is reset to STOPPED.
								if(! isCurrentPlaylist || ! isCurrentItem) {
									radio.cacheService.setState(url, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						
						// Runs whether or not the URL is pending. If the service is neither
						// playing nor paused, the current item's state is left as it is.
						if(isCurrentPlaylist && isCurrentItem) {
							if(radio.audioService.isPlaying()) {
								if(radio.audioService.isStreaming()) {
									radio.cacheService.setState(url, CacheState.STREAMING);
									changed = true;
								} else {
									radio.cacheService.setState(url, CacheState.PLAYING);
									changed = true;
								}
							} else if(radio.audioService.isPaused()) {
								radio.cacheService.setState(url, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				int count = radio.playlist.size();
				
				for(int j = 0; j < count && ! isCancelled(); j++) {
					AudioItem item = radio.playlist.getItem(j);
					
					if(item != null) {
						String url = item.getUri();
						
						if(radio.cacheService.isPending(url) && radio.cacheService.getCacheItem(url).isCached() && ! (cacheEnabled && radio.hasNewHtml(url))) {
							radio.cacheService.setFlag(url, false);
							changed = true;
						}
					}
				}
			}
			
			result = changed;
		}
	
		return new Boolean(result);
	}
	
	@Override
	protected final void onCancelled() {
		
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean)result;
		
		// A cancelled task skips the redraw even if it changed records.
		if(! isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
