package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Updates the cache states of the playlist's items in the background.
 * 
 */
final class CacheRefreshTask extends AsyncTask {

	/**
	 * Set by the constructor. doInBackground reads the activity's fields off the UI thread.
	 */
	Radio89432 radio;

	CacheRefreshTask(Radio89432 radio) {
		this.radio = radio;
	}

	@Override
	protected final void onCancelled() {

		
	}

	/**
	 * Runs off the UI thread and returns whether any cache flag or state changed. The list is
	 * refreshed only in onPostExecute.
	 */
	@Override
	protected final Object doInBackground(Object[] params) {

		boolean dataChanged = false;
		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean cacheEnabled = Prefs.isCacheEnabled();
			boolean autoDownload = Prefs.isAutoDownload();
			if (radio.audioService != null) {
				final Playlist audioPlaylist = radio.audioService.getPlaylist();
				final boolean matchesCurrent = radio.playlist.isSamePlaylist(audioPlaylist);
				// If the service holds a different playlist, the rows are compared with an empty
				// item. The checks below also require matchesCurrent, so no row becomes current.
				final AudioItem currentItem = (matchesCurrent) ? radio.audioService.getCurrentItem() : AudioItem.empty();
				boolean saveAfterPlaying, isSameItem;
				CacheState state;
				final int count = radio.playlist.size();
				String itemId;
				AudioItem currentListItem;
				for (int index = 0; index < count; index++) {

					// Checked before each item, so a cancel stops the scan between items. Changes
					// already made to the cache service are kept.
					if (isCancelled()) {
						break;
					}

					currentListItem = radio.playlist.getItem(index);
					if (currentListItem != null) {
						itemId = currentListItem.getUri();
						isSameItem = currentListItem.isSameAs(currentItem);

						if (radio.audioCacheService.isPending(itemId)) {

							final CacheItem cacheItem = radio.audioCacheService.getCacheItem(itemId);

							// Once an item is cached, clear its flag unless the
							// pref is on and the item is not the stream whose status page last failed.
							if (cacheItem.isCached() && !(cacheEnabled && radio.isNewHtml(itemId))) {
								radio.audioCacheService.setFlag(itemId, false);
								dataChanged = true;
							}

							// Handle the cache/copy features
							state = cacheItem.getState();
							// Queued items are downloaded after playing only when cache-ahead is
							// on.
							saveAfterPlaying = autoDownload && state == CacheState.QUEUED;
							if (saveAfterPlaying) {
								// Only cacheable items that are not live streams are
								// downloaded.
								if (currentListItem.isCacheable() && !currentListItem.getTrackType().isLiveStream()) {
									radio.audioCacheService.download(currentListItem.getUri(), false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// Handle changes to the currently playing tracks
								if (!matchesCurrent || !isSameItem) {
									// A row still marked playing or streaming that is no longer
									// the current item goes back to STOPPED.
									radio.audioCacheService.setState(itemId, CacheState.STOPPED);
									dataChanged = true;
								}
							}
						}

						// The current row's state follows the service: streaming, playing or
						// paused. A stopped service leaves the row as it is.
						if (matchesCurrent && isSameItem) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setState(itemId, CacheState.STREAMING);
									dataChanged = true;
								} else {
									radio.audioCacheService.setState(itemId, CacheState.PLAYING);
									dataChanged = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setState(itemId, CacheState.PAUSED);
								dataChanged = true;
							}
						}
					}
				}
			} else {

				// Without the playback service, only clear the flags of
				// finished cache entries.
				AudioItem item;
				final int count = radio.playlist.size();
				String itemId;
				for (int index = 0; index < count; index++) {

					if (isCancelled()) {
						break;
					}
					item = radio.playlist.getItem(index);
					if (item != null) {
						itemId = item.getUri();

						if (radio.audioCacheService.isPending(itemId)) {

							CacheItem cacheItem = radio.audioCacheService.getCacheItem(itemId);
							if (cacheItem.isCached() && !(cacheEnabled && radio.isNewHtml(itemId))) {
								radio.audioCacheService.setFlag(itemId, false);
								dataChanged = true;
							}
						}

					}
				}
			}
		}

		// Tell the UI thread if we need to refresh the list
		return Boolean.valueOf(dataChanged);
	}

	@Override
	protected final void onPostExecute(Object result) {

		Boolean dataChanged = (Boolean) result;
		if (isCancelled()) {
			return;
		}
		// The adapter is notified only when something changed, which avoids redrawing an unchanged
		// list.
		if (dataChanged) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	}

}
