package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that clears cached flags and syncs entry states with
 * playback. It returns Boolean true when anything changed.
 */
final class CacheRefreshTask23 extends AsyncTask<Object, Integer, Object> {
    /**
     * Set by the constructor; doInBackground uses it without a null check.
     */
    Radio89524 radio;

    CacheRefreshTask23(Radio89524 activity) {
        radio = activity;
    }
    @Override
    protected Object doInBackground(Object... params) {
        boolean changedAny = false;
        Boolean result;

        // Make sure everything is here
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Check preferences
            boolean deleteEnabled = Prefs.isCacheEnabled();
            boolean queueEnabled = Prefs.isAutoDownload();

            // Check for service binding
            if (radio.audioService != null) {
                // Check playlist and active item
                boolean isActivePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // isActiveItem is only acted on together with isActivePlaylist, so outside the
                // service's playlist no entry counts as active.
                AudioItem activeItem = isActivePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

                // Loop through all items in the playlist
                for (int z = 0, maxZ = radio.playlist.size(); z < maxZ; ++z) {
                    // Checked once per item, so a cancelled run stops early and returns what
                    // changed so far.
                    if (isCancelled()) {
                        return new Boolean(changedAny);
                    }
                    AudioItem queryItem = radio.playlist.getItem(z);
                    if (queryItem != null) {
                        String queryKey = queryItem.getUri();
                        boolean isActiveItem = queryItem.isSameAs(activeItem);

                        // Get the cache state of that item
                        CacheItem cacheData;
                        CacheState cacheState;

                        // Is the item in the cache?
                        if (radio.audioCacheService.isPending(queryKey)) {
                            // A cached entry loses its flag unless cached entries are kept and
                            // checkNewTrackInfo holds for its key. When they are not kept, every
                            // cached entry loses it.
                            cacheData = radio.audioCacheService.getCacheItem(queryKey);

                            // Check the cache status
                            if (cacheData.isCached() && (!deleteEnabled || !Radio89524.checkNewTrackInfo(radio, queryKey))) {
                                // Clear its cached flag
                                radio.audioCacheService.setFlag(queryKey, false);
                                changedAny = true;
                            }
                            // The state comes from the cacheData read before the flag was cleared.
                            cacheState = cacheData.getState();
                        } else {
                            // Keys absent from the cache count as STOPPED, so they are neither
                            // re-queued nor stopped below.
                            cacheState = CacheState.STOPPED;
                        }

                        // Is the queue enabled?
                        if (queueEnabled && cacheState == CacheState.QUEUED) {
                            // Downloaded only while the queue setting is on and the item is
                            // cacheable and not a live stream.
                            if (queryItem.isCacheable() && !queryItem.getTrackType().isLiveStream()) {
                                radio.audioCacheService.download(queryItem.getUri(), false, false);
                            }
                        } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                            // Stop items that are no longer the active one
                            if (!isActivePlaylist || !isActiveItem) {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // item is reset to STOPPED.
                                radio.audioCacheService.setState(queryKey, CacheState.STOPPED);
                                changedAny = true;
                            }
                        }

                        // If this item is the active one, get the current state
                        if (isActivePlaylist && isActiveItem) {
                            // The active entry takes the live playback state: streaming, playing
                            // or paused. Any other state leaves it as is. changedAny becomes true
                            // even if the state was already the same.
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    // It's streaming
                                    radio.audioCacheService.setState(queryKey, CacheState.STREAMING);
                                    changedAny = true;
                                } else {
                                    // It's playing
                                    radio.audioCacheService.setState(queryKey, CacheState.PLAYING);
                                    changedAny = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                // It's paused
                                radio.audioCacheService.setState(queryKey, CacheState.PAUSED);
                                changedAny = true;
                            }
                        }
                    }
                }
            } else {
                // Loop through all items in the playlist
                for (int z = 0, maxZ = radio.playlist.size(); z < maxZ; ++z) {
                    // Without a bound audio service, only cached flags are cleared and no states
                    // are touched.
                    if (isCancelled()) {
                        return new Boolean(changedAny);
                    }
                    AudioItem queryItem = radio.playlist.getItem(z);
                    if (queryItem != null) {
                        String queryKey = queryItem.getUri();

                        // Is the item in the cache?
                        if (radio.audioCacheService.isPending(queryKey)) {
                            CacheItem cacheData = radio.audioCacheService.getCacheItem(queryKey);
                            if (cacheData.isCached() && (!deleteEnabled || !Radio89524.checkNewTrackInfo(radio, queryKey))) {
                                // Clear its cached flag
                                radio.audioCacheService.setFlag(queryKey, false);
                                changedAny = true;
                            }
                        }
                    }
                }
            }
            result = new Boolean(changedAny);
        } else {
            // No playlist/cache
            result = new Boolean(changedAny);
        }
        return result;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        // Did anything change?
        Boolean changed = (Boolean) result;
        // result is always a non-null Boolean from doInBackground. A cancelled run skips the
        // refresh, though deletions may already have happened.
        if (!isCancelled() && changed.booleanValue()) {
            // If changed, refresh the list view
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            // With no list adapter, nothing is refreshed.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
