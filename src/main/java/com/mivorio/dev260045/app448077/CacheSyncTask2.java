/*
 * Reconciles the cache service's per-item records with the playlist and the audio service's
 * playback on a background thread, then refreshes the list if anything changed. Without an audio
 * service it only clears the pending flag of cached items; with one it also starts queued
 * downloads when auto-download is on, resets stale PLAYING or STREAMING entries to STOPPED, and
 * copies the service's play state onto its current item. doInBackground reports whether any record
 * changed, and onPostExecute uses that to decide on a redraw.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask<Object, Object, Object> {
	
	/**
	 * Set by the constructor, because both callbacks use it.
	 */
	Radio89535 radio;
	
	CacheSyncTask2(Radio89535 radio) {
		this.radio = radio;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		
		boolean changed = false;
		
		// With no playlist or no cache service the loops are skipped and false is returned.
		if( radio.playlist != null //
				&& radio.cacheService != null //
		) {
			
			boolean keepInvalid = Prefs.isCacheEnabled();
			boolean autoCache = Prefs.isAutoDownload();
			
			if(radio.audioService == null) {
				//Invalidate cached items only
				int size = radio.playlist.size();
				for(int i = 0; i < size; i++) {
					
					// Cancellation is checked once per item, so a cancelled run stops early with
					// only the changes made so far.
					if(isCancelled()) {
						break;
					}
					
					AudioItem item = radio.playlist.getItem(i);
					if(item == null) {
						continue;
					}
					
					final String key = item.getUri();
					
					// A pending item that is cached loses its flag, unless keepInvalid is on and
					// its URL is not the last failed status page.
					if(radio.cacheService.isPending(key) //
							&& radio.cacheService.getCacheItem(key).isCached() //
							&& !(keepInvalid && radio.hasNewHtml(key)) //
					) {
						radio.cacheService.setFlag(key, false);
						changed = true;
					}
				}
			} else {
				// Without a match the playback tracker below never runs and every PLAYING or
				// STREAMING entry is reset to STOPPED.
				boolean playlistMatched = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				
				AudioItem serviceItem;
				
				if(playlistMatched) {
					//The audio service and the current local playlist match
					serviceItem = radio.audioService.getCurrentItem();
				} else {
					//Playing something other than the local playlist
					serviceItem = AudioItem.empty();
				}
				
				final int size = radio.playlist.size();
				for(int i = 0; i < size; i++) {
					
					if(isCancelled()) {
						break;
					}
					
					AudioItem item = radio.playlist.getItem(i);
					if(item == null) {
						continue;
					}
					
					final String key = item.getUri();
					boolean isServiceItem = item.isSameAs(serviceItem);
					
					if(radio.cacheService.isPending(key)) {
						CacheItem cached = radio.cacheService.getCacheItem(key);
						if(cached.isCached() && !(keepInvalid && radio.hasNewHtml(key))) {
							radio.cacheService.setFlag(key, false);
							changed = true;
						}
						
						CacheState nowState = cached.getState();
						
						// Only cacheable items that are not live streams are downloaded; other
						// queued items are left alone here.
						if(autoCache && nowState == CacheState.QUEUED) {
							//Queued for auto caching but not downloaded yet
							if(item.isCacheable() && !item.getTrackType().isLiveStream()) {
								radio.cacheService.download(item.getUri(), false, false);
							}
						} else if(
								( //
										nowState == CacheState.PLAYING //
										|| nowState == CacheState.STREAMING //
									) //
								&& (!playlistMatched || !isServiceItem) //Not the item the service is on
								) {
							radio.cacheService.setState(key, CacheState.STOPPED);
							changed = true;
						}
					}
					
					//Playback tracker
					if(playlistMatched && isServiceItem) {
						// A paused item becomes PAUSED; in any other non-playing state its entry
						// is left as it is.
						if(radio.audioService.isPlaying()) {
							if(radio.audioService.isStreaming()) {
								radio.cacheService.setState(key, CacheState.STREAMING);
								changed = true;
							} else {
								radio.cacheService.setState(key, CacheState.PLAYING);
								changed = true;
							}
						} else if(radio.audioService.isPaused()) {
							radio.cacheService.setState(key, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			}
		}
		
		return new Boolean(changed);
		
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean)result;
		// A cancelled task never touches the adapter, and a run that changed nothing skips the
		// redraw.
		if(!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onCancelled() {
		
	}
	
}
