package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings this playlist's cache entries in line with the player. It returns
 * whether the list needs a redraw.
 */
final class CacheSyncTask3 extends AsyncTask<Object, Object, Object>  {
    Radio89435 radio;

	@Override
	protected final Object doInBackground(Object[] params) {
        // Becomes true on any flag or state change, and onPostExecute redraws only then.
        boolean refreshList = false;

        // Without a playlist or cache service nothing is synced and the result is false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            final boolean autoClear = Prefs.isAutoClear();
            final boolean autoDownload = Prefs.isAutoDownload();

            if (radio.audioService != null) {
                final boolean playingThisPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            	// When another playlist is playing, playItem is AudioItem.empty(). The checks
            	// below also require playingThisPlaylist.
            	final AudioItem playItem = playingThisPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
            	final int count = radio.playlist.size();

            	// The loop stops early once the task is cancelled.
            	for (int i = 0; i < count && !isCancelled(); ++i) {
            		AudioItem item = radio.playlist.get(i);

            		if (item != null) {
	                    final String name = item.getName();
	                    final boolean isPlayItem = item.isSameItem(playItem);

	                    if (radio.audioCacheService.isPending(name)) {
	                        final CacheItem cacheItem = radio.audioCacheService.getCacheItem(name);

	                        if (cacheItem.isFlagged()) {
	                            // A flag is kept only if auto-clear is on and the entry is over
	                            // five minutes old. Otherwise it is cleared.
	                            if (!(autoClear && radio.isFiveMinutesOld(name))) {
	                                radio.audioCacheService.setFlag(name, false);
	                                refreshList = true;
	                            }
	                        }

	                        CacheState cacheState = cacheItem.getState();

	                        // When auto-download is on, queued items start downloading, but local
	                        // sources are skipped.
	                        if (autoDownload && cacheState == CacheState.QUEUED) {
	                            if (item.isDownloadable() && !item.getSource().isLocal()) {
	                                radio.audioCacheService.download(item.getName(), false, false);
	                            }
	                        }
	                        else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playingThisPlaylist || !isPlayItem)) {
	                            // A row still marked PLAYING or STREAMING that is not the current
	                            // item goes back to STOPPED.
	                            radio.audioCacheService.setState(name, CacheState.STOPPED);
	                            refreshList = true;
	                        }
	                    }

	                    // The current item's state is rewritten from the live player on every
	                    // pass, whether pending or not.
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
            	// With no player bound, only leftover flags are cleared and states stay as they
            	// are.
            	final int count = radio.playlist.size();

            	for (int i = 0; i < count && !isCancelled(); ++i) {
            		final AudioItem item = radio.playlist.get(i);

            		if (item != null) {
            			final String name = item.getName();

            			if (radio.audioCacheService.isPending(name)) {
                			// just clear any stuff that's left over
            				final CacheItem cacheItem = radio.audioCacheService.getCacheItem(name);

            				if (cacheItem.isFlagged()) {
            					if (!(autoClear && radio.isFiveMinutesOld(name))) {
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
		
        // No redraw happens after cancellation. onPostExecute runs on the UI thread, so the
        // adapter can be touched here.
        if (!isCancelled() && refreshList) {
		    final BaseAdapter pa = (BaseAdapter)radio.getListAdapter();

		    if (pa != null) {
            	pa.notifyDataSetChanged();
		    }
        }
	}
}
