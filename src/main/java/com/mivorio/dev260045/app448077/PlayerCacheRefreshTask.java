/*
 * Reconciles each playlist item's cache entry with the playback service on a background thread,
 * then refreshes the list on the UI thread if anything changed. doInBackground walks
 * radio.playlist and clears flags on cached pending items. It starts queued downloads, stops stale
 * PLAYING or STREAMING marks and writes the current item's state from the service. It returns
 * whether any entry was written, and onPostExecute uses that result to decide on
 * notifyDataSetChanged. All reads and writes go through fields of the shared Radio89488 instance
 * from the worker thread.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlayerCacheRefreshTask extends AsyncTask<Object, Object, Object> {
    Radio89488 radio;

    PlayerCacheRefreshTask(Radio89488 radio) {
        this.radio = radio;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Becomes true only when setFlag or setState is called; starting a download alone leaves
        // it false.
        boolean listUpdated = false;
        // Without a playlist or a bound cache service no item is examined and false is returned.
        if ((radio.playlist != null) && (radio.audioCacheService != null)) {
            final boolean keepCache = Prefs.isCacheEnabled();
            final boolean autoDownload = Prefs.isAutoDownload();
            // With a playback service both flags and states are reconciled; without one only the
            // flag clearing in the else branch runs.
            if (radio.audioService != null) {
                boolean isMatchingPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // isCurrentItem is only acted on together with isMatchingPlaylist, so when the
                // service plays another playlist the empty item serves purely as a comparison
                // target.
                AudioItem currentItem = isMatchingPlaylist
                        ? radio.audioService.getCurrentItem()
                        : AudioItem.empty();

                int size = radio.playlist.size();
                // The loop exits early once the task is cancelled, and null items are skipped.
                for (int i = 0; (i < size) && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (radio.audioCacheService.isPending(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getCacheItem(url);
                            if (cacheItem.isCached()) {
                                // A cached pending item gets setFlag(url, false) unless keepCache
                                // is on and isDifferentFromLastHtml returns true for its URL.
                                if (!keepCache || !radio.isDifferentFromLastHtml(url)) {
                                    radio.audioCacheService.setFlag(url, false);
                                    listUpdated = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // With autoDownload on, a QUEUED item downloads only if it is
                            // cacheable and not a live stream; with autoDownload off a QUEUED item
                            // falls into the else branch and is left unchanged there.
                            if (autoDownload && (state == CacheState.QUEUED)) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else {
                                if ((state == CacheState.PLAYING) ||
                                        (state == CacheState.STREAMING)) {
                                    // A PLAYING or STREAMING mark on any item that is not the
                                    // service's current item in this same playlist is reset to
                                    // STOPPED.
                                    if (!isMatchingPlaylist || !isCurrentItem) {
                                        radio.audioCacheService.setState(url,
                                                CacheState.STOPPED);
                                        listUpdated = true;
                                    }
                                }
                            }
                        }
                        // Runs for the current item whether or not it was pending, and never after
                        // the STOPPED reset above since the conditions exclude each other. Playing
                        // gives STREAMING or PLAYING, paused gives PAUSED, and any other service
                        // state leaves the entry as it was.
                        if (isMatchingPlaylist && isCurrentItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setState(url,
                                            CacheState.STREAMING);
                                    listUpdated = true;
                                } else {
                                    radio.audioCacheService.setState(url,
                                            CacheState.PLAYING);
                                    listUpdated = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setState(url, CacheState.PAUSED);
                                listUpdated = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only cached pending items are unflagged, under the
                // same keepCache rule as above.
                int size = radio.playlist.size();
                for (int i = 0; (i < size) && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (radio.audioCacheService.isPending(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getCacheItem(url);
                            if (cacheItem.isCached() && (!keepCache || !radio.isDifferentFromLastHtml(url))) {
                                radio.audioCacheService.setFlag(url, false);
                                listUpdated = true;
                            }
                        }
                    }
                }

            }
        } else if (radio.playlist != null) {
            AudioCacheService service = radio.audioCacheService;
        }
        // Autoboxed to Boolean; onPostExecute unboxes it with a cast.
        return listUpdated;
    }

    @Override
    protected final void onCancelled() {
        /* ignored */
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean listUpdated = (Boolean)result;
        // The adapter is notified only when at least one entry was written and the task was not
        // cancelled.
        if (!isCancelled() && listUpdated) {
            // getListAdapter may return null, in which case the refresh is skipped.
            BaseAdapter adapter = ((BaseAdapter)radio.getListAdapter());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
