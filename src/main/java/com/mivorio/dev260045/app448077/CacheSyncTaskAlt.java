/*
 * Worker pass that reconciles the cache records of a Radio89438 playlist with the cache and
 * auto-download preferences and with the player's state, then tells the list to redraw when any
 * record changed. The background step collects every change into a single flag, and onPostExecute
 * acts on that flag on the UI thread only if the task was not cancelled.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask<Object, Object, Object>  {
	Radio89438 radio;

	CacheSyncTaskAlt(Radio89438 radio) {
		this.radio = radio;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean refreshList = false;

		// A missing playlist or cache service skips all work and yields false.
		if (radio.playlist != null && radio.audioCacheService != null) {
			final boolean cacheEnabled = Prefs.isCacheEnabled();
			final boolean autoDownload = Prefs.isAutoDownload();

			if (radio.audioService != null) {
				final boolean playingThisPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// playItem only matters when the player holds this same playlist; otherwise it is
				// an empty item, and playingThisPlaylist alone decides the reset to STOPPED below.
				final AudioItem playItem = playingThisPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				final int count = radio.playlist.size();

				for (int i = 0; i < count && !isCancelled(); ++i) {
					AudioItem item = radio.playlist.getItem(i);

					if (item != null) {
						final String name = item.getUri();
						final boolean isPlayItem = item.isSameAs(playItem);

						if (radio.audioCacheService.isPending(name)) {
							final CacheItem cacheItem = radio.audioCacheService.getCacheItem(name);

							if (cacheItem.isCached()) {
								// A flag is kept only while caching is on and the item is not the
								// stream whose status page last failed.
								if (!(cacheEnabled && radio.isNewUrl(name))) {
									radio.audioCacheService.setFlag(name, false);
									refreshList = true;
								}
							}

							CacheState cacheState = cacheItem.getState();

							// Queued items that are not live streams download only when auto-download is on.
							if (autoDownload && cacheState == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
									radio.audioCacheService.download(item.getUri(), false, false);
								}
							}
							else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playingThisPlaylist || !isPlayItem)) {
								// Example: if the player is on item 5 of this playlist, a stale
								// PLAYING mark on item 4 becomes STOPPED, while item 5 is handled
								// in the step below.
								radio.audioCacheService.setState(name, CacheState.STOPPED);
								refreshList = true;
							}
						}

						// The current item's state follows the player: STREAMING or PLAYING while
						// playing, PAUSED when paused, and unchanged otherwise, whether or not the
						// item is pending.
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
				// With no player bound, only cache flags are cleared; queued items are not
				// downloaded.
				final int count = radio.playlist.size();

				for (int i = 0; i < count && !isCancelled(); ++i) {
					final AudioItem item = radio.playlist.getItem(i);

					if (item != null) {
						final String name = item.getUri();

						if (radio.audioCacheService.isPending(name)) {
							// just clear any stuff that's left over
							final CacheItem cacheItem = radio.audioCacheService.getCacheItem(name);

							if (cacheItem.isCached()) {
								if (!(cacheEnabled && radio.isNewUrl(name))) {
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
	}

	@Override
	protected final void onPostExecute(Object result) {
		boolean refreshList = (Boolean)result;

		if (!isCancelled() && refreshList) {
			// A null adapter is skipped; the cast expects a BaseAdapter subclass.
			final BaseAdapter pa = (BaseAdapter)radio.getListAdapter();

			if (pa != null) {
				pa.notifyDataSetChanged();
			}
		}
	}
}
