/*
 * Brings the cache flag and cache state of each row in the activity's playlist in line with the
 * playback service, off the UI thread, and reports whether any row was touched. doInBackground
 * walks the rows once. With the playback service bound, it clears flags of cached pending entries,
 * starts downloads of queued ones when auto-download is on, stops rows that are no longer playing,
 * and marks the current row as streaming, playing or paused. Without that service only the flag
 * rule runs. The Boolean result reaches onPostExecute on the UI thread, which redraws the list
 * only when it is true.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs the cache states of the playlist items and refreshes the list when they change
 */
final class Radio89528CacheSyncTask extends AsyncTask {
    /**
     * Set by the constructor; doInBackground dereferences it without a null check.
     */
    Radio89528 radio;

    Radio89528CacheSyncTask(final Radio89528 activity) {
        radio = activity;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean changed = false;

        // With no playlist or no cache service nothing is read or changed, and false is returned
        // so the list is not redrawn.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Both preferences are read once per run, so a setting changed during the loop takes
            // effect on the next sync.
            final boolean enforceMax = Prefs.isCacheEnabled();
            final boolean autoCache = Prefs.isAutoDownload();

            if (radio.audioService != null) {
                // isSamePlaylist decides whether the service is working on this activity's list.
                // Every later use of currentTrack is paired with this flag, so the value of
                // currentTrack does not matter when the flag is false.
                final boolean isPlaylistPlaying =
                        radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                final AudioItem currentlyPlaying;
                if (isPlaylistPlaying) {
                    currentlyPlaying = radio.audioService.getCurrentItem();
                } else {
                    currentlyPlaying = AudioItem.empty();
                }

                final int size = radio.playlist.size();
                // size is read once before the loop. Checking isCancelled on each pass lets a
                // cancel end this run between rows, and rows already handled keep their new
                // values.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem item = radio.playlist.getItem(i);
                    // Null rows are skipped and do not count as a change.
                    if (item != null) {
                        final String itemLocation = item.getUri();
                        final boolean currentTrack = item.isSameAs(currentlyPlaying);

                        // Only entries the cache service reports as pending go through the flag
                        // and state rules. The current-track block below runs for the row even
                        // when it is not pending.
                        if (radio.audioCacheService.isPending(itemLocation)) {
                            final CacheItem cacheItem = radio.audioCacheService
                                    .getCacheItem(itemLocation);

                            if (cacheItem.isCached()) {
                                // Flags are cleared unless cached items are kept and the item's
                                // location is not the last failed status page.
                                if (!(enforceMax && radio.hasChangedHtml(itemLocation))) {
                                    // changed is set whenever this branch runs, even if the flag
                                    // was already false, so a cached pending row leads to a redraw
                                    // on every sync.
                                    radio.audioCacheService.setFlag(itemLocation, false);
                                    changed = true;
                                }
                            }

                            final CacheState state = cacheItem.getState();
                            // With auto-cache on, a queued item downloads only if it is cacheable
                            // and not a live stream. Only playing or streaming items are
                            // stopped.
                            if (autoCache && state == CacheState.QUEUED) {
                                // Cache queued tracks
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    // changed is not set here, so starting a download alone does
                                    // not redraw the list. The arguments match the cache-only
                                    // download in Radio89532's context menu.
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else {
                                // Mark tracks that are no longer playing as stopped
                                if ((state == CacheState.PLAYING || state == CacheState.STREAMING)) {
                                    // Example: the service moves from row 1 to row 3 of this list
                                    // while row 1 still holds PLAYING. For row 1,
                                    // isPlaylistPlaying is true and currentTrack is false, so row
                                    // 1 becomes STOPPED, and row 3 is set below. If another
                                    // playlist is playing, every pending PLAYING or STREAMING row
                                    // is stopped.
                                    if (!isPlaylistPlaying || !currentTrack) {
                                        radio.audioCacheService.setState(itemLocation, CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                        }

                        // The state is taken from the service on every run. isStreaming is asked
                        // only while playing, so a paused stream shows as PAUSED. A service that
                        // is neither playing nor paused leaves the row's state as it was.
                        if (isPlaylistPlaying && currentTrack) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setState(itemLocation, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setState(itemLocation, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setState(itemLocation, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without the playback service no row can be current, so states are left untouched
                // and only the flag rule of the first branch applies.
                final int size = radio.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        final String itemLocation = item.getUri();

                        if (radio.audioCacheService.isPending(itemLocation)) {
                            final CacheItem cacheItem = radio.audioCacheService
                                    .getCacheItem(itemLocation);

                            if (cacheItem.isCached()) {
                                final boolean changedHtml = radio.hasChangedHtml(itemLocation);
                                if (!(enforceMax && changedHtml)) {
                                    radio.audioCacheService.setFlag(itemLocation, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The boolean is boxed to a Boolean, which onPostExecute casts back.
        return changed;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object data) {
        // A cancelled run does not redraw. The empty onCancelled has nothing to undo, because
        // every write already went to the cache service.
        if (!isCancelled()) {
            final Boolean changed = (Boolean) data;
            if (changed) {
                // The cast is needed because notifyDataSetChanged is declared on BaseAdapter; the
                // call makes the rows rebind and show their new cache states.
                final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
