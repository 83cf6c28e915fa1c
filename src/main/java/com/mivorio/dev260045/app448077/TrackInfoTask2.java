/*
 * Background pass over Radio89494's playlist that aligns each item's cache entry with the settings
 * and with playback. With a playback service it uncaches entries when caching is off or
 * checkNewHtml fails, starts queued downloads that auto-download allows, stops non-current entries
 * marked playing or streaming, and marks the current item streaming, playing or paused. Without a
 * service only the uncaching runs. The result reports whether anything changed, and onPostExecute
 * refreshes the list adapter only then.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackInfoTask2 extends AsyncTask {
		Radio89494 radio;
		TrackInfoTask2(final Radio89494 radio) {
			this.radio = radio;
		}

		@Override
		protected final Object doInBackground(final Object... params) {
			boolean changed = false;

			// Without a playlist or a cache service nothing is touched and false is returned.
			if (radio.playlist != null && radio.audioCacheService != null) {
				final boolean cacheEnabled = Prefs.isCacheEnabled();
				final boolean autoDownload = Prefs.isAutoDownload();
				int numItems;
				int i;
				String url;
				AudioItem item;
				boolean isCurrent;

				if (radio.audioService != null) {
					boolean isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
					AudioItem currentItem = null;
					// When the service plays another playlist, AudioItem.empty() becomes the
					// comparison item, and isCurrent is also gated by isCurrentPlaylist below.
					if (isCurrentPlaylist) {
						currentItem = radio.audioService.getCurrentItem();
					} else {
						currentItem = AudioItem.empty();
					}

					numItems = radio.playlist.size();

					for (i = 0; i < numItems; i++) {
						// Cancellation is checked once per item, so a cancel stops the pass at the
						// next item and leaves earlier changes in place.
						if (isCancelled()) {
							break;
						}

						item = radio.playlist.getItem(i);
						if (item != null) {
							url = item.getUri();
							isCurrent = item.isSameAs(currentItem);

							// Only items that the cache service reports as pending are uncached,
							// downloaded or stopped.
							if (radio.audioCacheService.isPending(url)) {
								final CacheItem cacheItem = radio.audioCacheService.getCacheItem(url);

								if (cacheItem.isCached()) {
									// A cached entry is uncached when caching is off or its URL is
									// the last one without status.
									if (!cacheEnabled || !Radio89494.checkNewHtml(radio, url)) {
										radio.audioCacheService.setFlag(url, false);
										changed = true;
									}
								}

								final CacheState state = cacheItem.getState();
								// Queued items download only when auto-download is on and the item
								// is cacheable and not a live stream.
								if (autoDownload && state == CacheState.QUEUED) {
									if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
										radio.audioCacheService.download(item.getUri(), false, false);
									}
								} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) &&
										(!isCurrentPlaylist || !isCurrent)) {
									radio.audioCacheService.setState(url, CacheState.STOPPED);
									changed = true;
								}
							}

							// This runs whether or not the item is pending; if the service is
							// neither playing nor paused, the current item's state is left as it
							// is.
							if (isCurrentPlaylist && isCurrent) {
								if (radio.audioService.isPlaying()) {
									if (radio.audioService.isStreaming()) {
										radio.audioCacheService.setState(url, CacheState.STREAMING);
										changed = true;
									} else {
										radio.audioCacheService.setState(url, CacheState.PLAYING);
										changed = true;
									}
								} else if (radio.audioService.isPaused()) {
									radio.audioCacheService.setState(url, CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				} else {
					// Without a playback service no state is set and no download starts; only
					// cached entries can be uncached.
					numItems = radio.playlist.size();
					for (i = 0; i < numItems; i++) {
						if (isCancelled()) {
							break;
						}

						item = radio.playlist.getItem(i);
						if (item != null) {
							url = item.getUri();
							if (radio.audioCacheService.isPending(url)) {
								final CacheItem cacheItem = radio.audioCacheService.getCacheItem(url);
								if (cacheItem.isCached()) {
									if (!cacheEnabled || !Radio89494.checkNewHtml(radio, url)) {
										radio.audioCacheService.setFlag(url, false);
										changed = true;
									}
								}
							}
						}
					}
				}
			}
			// The boxed flag is what onPostExecute casts back to Boolean.
			return new Boolean(changed);
		}

		@Override
		protected final void onCancelled() {/* Do nothing */}

		@Override
		protected final void onPostExecute(final Object result) {
			final Boolean changed = (Boolean) result;
			// A cancelled run never refreshes the adapter, even if it changed entries before it
			// stopped.
			if (!isCancelled() && changed.booleanValue()) {
				final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
