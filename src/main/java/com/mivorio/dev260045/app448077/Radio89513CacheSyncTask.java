package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Runs off the UI thread. The result is always a Boolean.
 */
final class Radio89513CacheSyncTask extends AsyncTask<Object, Object, Object> {
    Radio89513 radio;

    Radio89513CacheSyncTask(Radio89513 radio) {
        this.radio = radio;
    }

    @Override
    protected void onCancelled() {
    }

    // Brings the cache flags and states in line with the playlist; returns whether anything changed
    @Override
    protected Object doInBackground(Object... params) {
        boolean changed = false;

        // Unless both the playlist and the cache service exist, nothing is synced and the result
        // is false.
        if (null == radio.playlist || null == radio.audioCacheService) {
            if (null != radio.playlist) {
                AudioCacheService service = radio.audioCacheService;
            }
        } else {
            // Preferences are read once per run, so a change made mid-run takes effect on the next
            // run.
            boolean offlineMode = Prefs.isCacheEnabled();
            boolean autoDownload = Prefs.isAutoDownload();

            if (null != radio.audioService) {
                // Only when the service plays this playlist is its current item compared.
                // Otherwise every entry is compared against AudioItem.empty().
                boolean playingFromPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem;
                if (playingFromPlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();

                int c = radio.playlist.size();
                for (int x = 0; x < c; x++) {
                    // Cancellation is checked per item. An interrupted pass still returns whether
                    // earlier items changed.
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = radio.playlist.getItem(x);
                    if (item == null)
                        continue;

                    String name = item.getUri();
                    boolean curItem = item.isSameAs(currentItem);

                    if (radio.audioCacheService.isPending(name)) {
                        CacheItem ci = radio.audioCacheService.getCacheItem(name);

                        if (ci.isCached()) {
                            // With caching on, a pending item keeps its flag unless its URL is the
                            // last failed status-page URL. Otherwise the flag is cleared.
                            boolean flagRemoved = offlineMode && radio.isDifferentFromLast(name);

                            if (!flagRemoved) {
                                radio.audioCacheService.setFlag(name, false);
                                changed = true;
                            }
                        }

                        CacheState state = ci.getState();
                        // Auto-download starts only for QUEUED items that need a download and
                        // are not live streams.
                        if (autoDownload && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // PLAYING or STREAMING left on any item other than the current one is
                            // reset to STOPPED.
                            if (!playingFromPlaylist || !curItem) {
                                radio.audioCacheService.setState(name, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // The current item's state follows the player even if it is not pending.
                    // Because changed becomes true whenever the player is playing or paused, the
                    // list redraws after each such run.
                    if (playingFromPlaylist && curItem) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setState(name, CacheState.STREAMING);
                                changed = true;
                            } else {
                                radio.audioCacheService.setState(name, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setState(name, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // With no player bound, only the flag rule applies. States are left as they are.
                int c = radio.playlist.size();
                for (int x = 0; x < c; x++) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = radio.playlist.getItem(x);
                    if (item == null)
                        continue;

                    String name = item.getUri();
                    if (radio.audioCacheService.isPending(name)
                            && radio.audioCacheService.getCacheItem(name).isCached()
                            && !(offlineMode && radio.isDifferentFromLast(name))) {
                        radio.audioCacheService.setFlag(name, false);
                        changed = true;
                    }
                }
            }
        }

        return changed;
    }

    @Override
    protected void onPostExecute(Object result) {
        // A cancelled task skips the list refresh.
        if (isCancelled())
            return;

        if (!((Boolean) result))
            return;

        // The cast throws unless the list adapter is a BaseAdapter.
        BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }
}
