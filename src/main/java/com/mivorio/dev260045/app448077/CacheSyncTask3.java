/*
 * Background pass that brings the cache records for each item of a Radio89435 playlist into line
 * with the cache preferences and with the player. doInBackground clears stale cache flags, starts
 * queued downloads, and sets STOPPED, STREAMING, PLAYING or PAUSED states, then returns whether
 * anything changed. onPostExecute refreshes the list adapter on the UI thread only when a change
 * was reported. The screen's playlist, audioService and audioCacheService fields are read from the
 * worker thread while the task runs.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask<Object, Object, Object>  {
    Radio89435 radio;

    CacheSyncTask3(Radio89435 radio) {
        this.radio = radio;
    }

	@Override
	protected final Object doInBackground(Object[] params) {
        boolean refreshList = false;

        // With no playlist or no cache service, nothing is checked and false is returned, so the
        // list is left as it is.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Both preferences are read once per pass, so a change made mid-pass takes effect from
            // the next run.
            final boolean cacheEnabled = Prefs.isCacheEnabled();
            final boolean autoDownload = Prefs.isAutoDownload();

            if (radio.audioService != null) {
                // When the player holds a different playlist, playItem is AudioItem.empty() and
                // playingThisPlaylist is false; that alone turns every PLAYING or STREAMING entry
                // here to STOPPED below.
                final boolean playingThisPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            	final AudioItem playItem = playingThisPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
            	final int count = radio.playlist.size();

            	// Cancellation is checked before each item; changes already made to earlier items
            	// stay in place.
            	for (int i = 0; i < count && !isCancelled(); ++i) {
            		AudioItem item = radio.playlist.getItem(i);

            		if (item != null) {
	                    final String name = item.getUri();
	                    final boolean isPlayItem = item.isSameAs(playItem);

	                    if (radio.audioCacheService.isPending(name)) {
	                        final CacheItem cacheItem = radio.audioCacheService.getCacheItem(name);

	                        if (cacheItem.isCached()) {
	                            // A flag is kept only while caching is on and the item is not the
	                            // stream whose status page last failed. Otherwise it is cleared.
	                            if (!(cacheEnabled && Radio89435.isNewMetadata(radio, name))) {
	                                radio.audioCacheService.setFlag(name, false);
	                                refreshList = true;
	                            }
	                        }

	                        CacheState cacheState = cacheItem.getState();

	                        // When auto-download is on, queued items start downloading, but live
	                        // streams are skipped.
	                        if (autoDownload && cacheState == CacheState.QUEUED) {
	                            if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
	                                radio.audioCacheService.download(item.getUri(), false, false);
	                            }
	                        }
	                        else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playingThisPlaylist || !isPlayItem)) {
	                            // A PLAYING or STREAMING entry that is not the player's current
	                            // item is left over. Example: playback moved from item 2 to item
	                            // 3, so item 2 is set to STOPPED here and item 3 is set below.
	                            radio.audioCacheService.setState(name, CacheState.STOPPED);
	                            refreshList = true;
	                        }
	                    }

	                    // This step runs whether or not the item is pending. A player that is
	                    // neither playing nor paused leaves the current item's state as it is.
	                    if (playingThisPlaylist && isPlayItem) {
	                        if (radio.audioService.isPlaying()) {
	                            if (radio.audioService.isStreaming()) {
	                                radio.audioCacheService.setState(name, CacheState.STREAMING);
	                                refreshList = true;
	                            } else {
	                                radio.audioCacheService.setState(name, CacheState.PLAYING);
	                                refreshList = true;
	                            }
	                        } else if (radio.audioService.isPaused()) {
	                            radio.audioCacheService.setState(name, CacheState.PAUSED);
	                            refreshList = true;
	                        }
	                    }
            		}
                }
            } else {
            	// Without a player, only the stale-flag cleanup runs; no download starts and no
            	// state changes.
            	final int count = radio.playlist.size();

            	for (int i = 0; i < count && !isCancelled(); ++i) {
            		final AudioItem item = radio.playlist.getItem(i);

            		if (item != null) {
            			final String name = item.getUri();

            			if (radio.audioCacheService.isPending(name)) {
                			// just clear any stuff that's left over
            				final CacheItem cacheItem = radio.audioCacheService.getCacheItem(name);

            				if (cacheItem.isCached()) {
            					if (!(cacheEnabled && Radio89435.isNewMetadata(radio, name))) {
            						radio.audioCacheService.setFlag(name, false);
            						refreshList = true;
            					}
            				}
            			}
                    }
                }
            }
        }

        return new Boolean(refreshList);
	}
	
	@Override
	protected final void onCancelled() {
		// NOP
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		boolean refreshList = (Boolean)result;
		
        if (!isCancelled() && refreshList) {
		    // The adapter is assumed to extend BaseAdapter; one notifyDataSetChanged per pass
		    // redraws all rows at once.
		    final BaseAdapter pa = (BaseAdapter)radio.getListAdapter();

		    if (pa != null) {
            	pa.notifyDataSetChanged();
		    }
        }
	}
}
