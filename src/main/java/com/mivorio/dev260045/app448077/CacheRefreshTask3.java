/*
 * Background sweep of the activity's playlist that brings each cache entry in line with the
 * caching preferences and the audio service's playback. Fields shared with the activity, namely
 * playlist, audioCacheService and audioService, are read on the worker thread, and updates go
 * through the cache service. The returned boolean tells onPostExecute whether the list adapter
 * must be notified.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {

    Radio89444 radio;

    CacheRefreshTask3(Radio89444 radio) {
        this.radio = radio;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Set to true by every flag or state write, so a single change causes one list refresh at
        // the end.
        boolean result = false;
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean cacheEnabled = Prefs.isCacheEnabled();
            boolean queueEnabled = Prefs.isAutoDownload();

            if (radio.audioService != null) {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                boolean samePlaylist = radio.playlist.isSamePlaylist(servicePlaylist);
                // If the service is on another playlist, the comparison item is AudioItem.empty()
                // rather than the service's current item. The samePlaylist checks below keep
                // now-playing updates off in that case.
                AudioItem playingItem = (samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty());
                int count = radio.playlist.size();
                // Cancellation is checked before each item. Stopping midway keeps the updates
                // already applied.
                for (int n = 0;
                        n < count && !isCancelled(); ++n) {
                    AudioItem item = radio.playlist.getItem(n);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrentItem = item.isSameAs(playingItem);

                        // Update ones that are already in cache
                        if (radio.audioCacheService.isPending(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getCacheItem(key);
                            if (cacheItem.isCached()) {
                                // The flag on a cached entry is cleared when caching is disabled,
                                // or when isNewUrl is false for that key.
                                if (!cacheEnabled || !radio.isNewUrl(key)) {
                                    radio.audioCacheService.setFlag(key, false);
                                    result = true;
                                }
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Queued entries start downloading only with auto-download on, for
                            // cacheable items whose track type is not a live stream.
                            if (queueEnabled && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // An entry still marked PLAYING or STREAMING is set to STOPPED
                                // unless it is the current item of the service's same playlist.
                                if (!samePlaylist  ||  !isCurrentItem) {
                                    radio.audioCacheService.setState(key, CacheState.STOPPED);
                                    result = true;
                                }
                            }
                        }

                        // Mirrors the service's state onto the current item: STREAMING or PLAYING
                        // while playing, PAUSED while paused. Otherwise nothing is written.
                        if (samePlaylist && isCurrentItem) {
                            // Update now playing
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setState(key, CacheState.STREAMING);
                                    result = true;
                                }
                                else {
                                    radio.audioCacheService.setState(key, CacheState.PLAYING);
                                    result = true;
                                }
                            }
                            else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setState(key, CacheState.PAUSED);
                                result = true;
                            }
                        }
                    }
                }
            }
            else {
                // With no audio service bound, the pass only clears flags on cached entries and
                // never touches states.
                int count = radio.playlist.size();
                for (int n = 0;
                        n < count && !isCancelled(); ++n) {
                    AudioItem item = radio.playlist.getItem(n);
                    if (item != null) {
                        String key = item.getUri();

                        // Update ones that are already in cache
                        if (radio.audioCacheService.isPending(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getCacheItem(key);
                            if (cacheItem.isCached()) {
                                if (!cacheEnabled || !radio.isNewUrl(key)) {
                                    radio.audioCacheService.setFlag(key, false);
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        else if (radio.playlist != null && radio.audioCacheService != null) {
        }

        return new Boolean(result);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Nothing is redrawn after a cancel or when the pass made no change.
        if (!isCancelled() && (Boolean) result) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
