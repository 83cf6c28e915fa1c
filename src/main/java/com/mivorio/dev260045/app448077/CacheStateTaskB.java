/*
 * Brings the cache records of the Radio89473 playlist in line with playback, and reports whether
 * any record changed. doInBackground runs on a worker thread. It clears flags on cached items,
 * starts queued downloads, and writes STOPPED, PLAYING, STREAMING or PAUSED states through
 * audioCacheService. It returns true whenever setFlag or setState was called. On the main thread,
 * onPostExecute then redraws the list, but only for a true result from a task that was not
 * cancelled.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTaskB extends AsyncTask {
    Radio89473 radio;

    CacheStateTaskB(Radio89473 radio) {
        this.radio = radio;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean updated = false;
        // With no playlist or no cache service, nothing is checked and the result is false.
        if (!(this.radio.playlist == null || this.radio.audioCacheService == null)) {
            boolean enabled = Prefs.isCacheEnabled();
            boolean autoDownload = Prefs.isAutoDownload();
            AudioItem currentItem;
            CacheState itemState;
            if (this.radio.audioService != null) {
                // inPlaylist is true when the service holds this same playlist. When it is false,
                // isCurrent has no effect, because both later checks also test inPlaylist.
                boolean inPlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                if (inPlaylist) {
                    currentItem = this.radio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int size = this.radio.playlist.size();
                // isCancelled is checked before each item, so cancelling stops the pass between
                // items. size is read once, before the loop.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        // Only pending URLs get the flag and state checks; the current-item update
                        // further down runs for every item.
                        if (this.radio.audioCacheService.isPending(url)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getCacheItem(url);
                            // A downloaded item loses its flag unless caching is on and
                            // isNewTrack is true for its URL.
                            if (cacheItem.isCached() && !(enabled && this.radio.isNewTrack(url))) {
                                this.radio.audioCacheService.setFlag(url, false);
                                updated = true;
                            }
                            itemState = cacheItem.getState();
                            // With autoDownload on, a queued downloadable item that is not local is
                            // downloaded. QUEUED items skip the STOPPED check below.
                            if (autoDownload && itemState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) && (!inPlaylist || !isCurrent)) {
                                // Example: the service plays another playlist and an item is
                                // STREAMING. inPlaylist is false, so the item is set to STOPPED.
                                this.radio.audioCacheService.setState(url, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                        // The current item follows the service: STREAMING or PLAYING while
                        // playing, PAUSED while paused. Any other service state leaves it as it
                        // is.
                        if (inPlaylist && isCurrent) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setState(url, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    this.radio.audioCacheService.setState(url, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setState(url, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, only the flag pass runs and no state is written.
                int size = this.radio.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    currentItem = this.radio.playlist.getItem(i);
                    if (currentItem != null) {
                        String url = currentItem.getUri();
                        if (this.radio.audioCacheService.isPending(url)) {
                            CacheItem cached = this.radio.audioCacheService.getCacheItem(url);
                            if (cached.isCached() && !(enabled && this.radio.isNewTrack(url))) {
                                this.radio.audioCacheService.setFlag(url, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
        } else if (this.radio.playlist != null) {
            AudioCacheService cacheService = this.radio.audioCacheService;
        }
        return new Boolean(updated);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;
        // notifyDataSetChanged makes the list redraw its rows, so they show the new cache states.
        if (!isCancelled() && updated.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
