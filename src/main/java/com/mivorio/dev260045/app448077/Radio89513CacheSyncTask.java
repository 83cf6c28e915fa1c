/*
 * Reconciles the audio cache service's per-URL flags and states with the activity's playlist and,
 * when a playback service is bound, with what that service is doing. doInBackground walks the
 * playlist once. It clears flags on cached pending entries, starts queued downloads, stops stale
 * PLAYING or STREAMING entries and stamps the current item with its live state. It works on the
 * playlist and service fields it shares with the activity. onPostExecute then refreshes the
 * activity's list adapter, but only when the pass reported a change.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Runs off the UI thread. The result is always a Boolean.
 */
final class Radio89513CacheSyncTask extends AsyncTask<Object, Object, Object> {
    /**
     * The activity whose playlist, services and list adapter this task reads and updates.
     */
    Radio89513 radio;

    Radio89513CacheSyncTask(Radio89513 radio) {
        this.radio = radio;
    }

    /**
     * Cancelling does no extra work here; the loops check isCancelled() and stop early, and
     * onPostExecute returns at once.
     */
    @Override
    protected void onCancelled() {
    }

    // Brings the cache flags and states in line with the playlist; returns whether anything changed
    @Override
    protected Object doInBackground(Object... params) {
        boolean changed = false;

        // With no playlist or no cache service, nothing changes and the task returns false.
        if (null == radio.playlist || null == radio.audioCacheService) {
            if (null != radio.playlist) {
                AudioCacheService service = radio.audioCacheService;
            }
        } else {
            // Both preferences are read once per run, so a change made during the pass applies
            // only on the next run.
            boolean cacheEnabled = Prefs.isCacheEnabled();
            boolean autoDownload = Prefs.isAutoDownload();

            if (null != radio.audioService) {
                // When the service is playing another playlist, currentItem is AudioItem.empty(),
                // and the state stamping at the end of the loop is skipped because
                // isCurrentPlaylist is false.
                boolean isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem;
                if (isCurrentPlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();

                int count = radio.playlist.size();
                for (int i = 0; i < count; i++) {
                    // Checked before each item, so a cancel stops the pass between items; changes
                    // already made stay.
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null)
                        continue;

                    String url = item.getUri();
                    boolean isCurrentItem = item.isSameAs(currentItem);

                    if (radio.audioCacheService.isPending(url)) {
                        CacheItem cacheItem = radio.audioCacheService.getCacheItem(url);

                        if (cacheItem.isCached()) {
                            // With caching on, a pending item keeps its flag unless its URL is the
                            // last failed status-page URL. Otherwise the flag is cleared.
                            boolean keepFlag = cacheEnabled && radio.isDifferentFromLast(url);

                            if (!keepFlag) {
                                radio.audioCacheService.setFlag(url, false);
                                changed = true;
                            }
                        }

                        // The state comes from the cacheItem fetched before any setFlag call
                        // above.
                        CacheState state = cacheItem.getState();
                        // Auto-download starts only for QUEUED items that need a download and
                        // are not live streams.
                        if (autoDownload && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Example: item 2 was left PLAYING while the service now plays item 0,
                            // so item 2 becomes STOPPED; the current item keeps its state here and
                            // is restamped below.
                            if (!isCurrentPlaylist || !isCurrentItem) {
                                radio.audioCacheService.setState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // Runs for the current item whether or not its URL is pending. It sets changed
                    // on every stamp, even when the state is already the same, so a playing or
                    // paused current item always triggers an adapter refresh.
                    if (isCurrentPlaylist && isCurrentItem) {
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
            } else {
                // Without a playback service only the flag rule applies; states and downloads are
                // left alone.
                int count = radio.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null)
                        continue;

                    String url = item.getUri();
                    if (radio.audioCacheService.isPending(url)
                            && radio.audioCacheService.getCacheItem(url).isCached()
                            && !(cacheEnabled && radio.isDifferentFromLast(url))) {
                        radio.audioCacheService.setFlag(url, false);
                        changed = true;
                    }
                }
            }
        }

        return changed;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (isCancelled())
            return;

        // The Boolean unboxes from the boolean that doInBackground returned; false means no
        // refresh is needed.
        if (!((Boolean) result))
            return;

        // The cast throws ClassCastException unless the list adapter is a BaseAdapter; a null
        // adapter is skipped.
        BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }
}
