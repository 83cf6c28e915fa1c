/*
 * Runs a background pass over the host Radio89426's playlist that brings each item's cache entry
 * in line with the preferences and the audio service, and returns a Boolean saying whether any
 * entry changed. With an audio service, pending entries lose stale cached flags, queued ones may
 * start downloading, and playing or streaming marks follow the service's current track. Without
 * one, only cached flags are cleared. Cancellation is checked before each item, so a cancelled
 * pass stops partway, and onPostExecute refreshes the list adapter only for a pass that changed
 * something and was not cancelled.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Syncs the cache entries of the playlist with the current playback state.
final class CacheStatusUpdateTask extends AsyncTask
{

    protected final void onCancelled()
    {
    }

    /**
     * Without both a playlist and a cache service, nothing is touched and the result is false.
     */
    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            boolean cacheEnabled = Prefs.isCacheEnabled();
            boolean autoDownload = Prefs.isAutoDownload();
            if(radio.audioService != null)
            {
                // When the host's list is not the service's playlist, items are compared with
                // AudioItem.empty() rather than the service's current item, and the current-track
                // block below is skipped.
                boolean isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                for(int i = 0; i < count; i++)
                {
                    if(isCancelled())
                        break;
                    AudioItem item = radio.playlist.getItem(i);
                    if(item == null)
                        continue;
                    String itemKey = item.getUri();
                    boolean sameTrack = item.isSameAs(currentItem);
                    // Only keys the cache service reports as pending get their flag or state
                    // changed here; the current-track update further down runs for any key.
                    if(radio.audioCacheService.isPending(itemKey))
                    {
                        CacheItem cacheItem = radio.audioCacheService.getCacheItem(itemKey);
                        // Clears the cached flag unless caching is allowed and isNewHtml holds
                        // for this key.
                        if(cacheItem.isCached() && (!cacheEnabled || !radio.isNewHtml(itemKey)))
                        {
                            radio.audioCacheService.setFlag(itemKey, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // Queued items start downloading only if they are cacheable and not live streams.
                        // Starting a download does not set changed.
                        if(autoDownload && state == CacheState.QUEUED)
                        {
                            if(item.isCacheable() && !item.getTrackType().isLiveStream())
                            {
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else
                        if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !sameTrack))
                        {
                            // A PLAYING or STREAMING mark on a track that is not the service's
                            // current one, or on any track when this is another playlist, is reset
                            // to STOPPED.
                            radio.audioCacheService.setState(itemKey, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Copies the service's state onto its current track: playing and streaming
                    // gives STREAMING, playing alone gives PLAYING, paused gives PAUSED, and any
                    // other state leaves the entry as it was.
                    if(isCurrentPlaylist && sameTrack)
                    {
                        if(radio.audioService.isPlaying())
                            if(radio.audioService.isStreaming())
                            {
                                radio.audioCacheService.setState(itemKey, CacheState.STREAMING);
                                changed = true;
                            } else
                            {
                                radio.audioCacheService.setState(itemKey, CacheState.PLAYING);
                                changed = true;
                            }
                        else
                        if(radio.audioService.isPaused())
                        {
                            radio.audioCacheService.setState(itemKey, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }

            } else
            {
                // With no audio service, only stale cached flags are cleared, using the same
                // pending, preference and isNewHtml test as above.
                int count = radio.playlist.size();
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if(item != null)
                    {
                        String itemKey = item.getUri();
                        if(radio.audioCacheService.isPending(itemKey) && radio.audioCacheService.getCacheItem(itemKey).isCached() && (!cacheEnabled || !radio.isNewHtml(itemKey)))
                        {
                            radio.audioCacheService.setFlag(itemKey, false);
                            changed = true;
                        }
                    }
                }

            }
        } else
        if(radio.playlist != null)
        {
            AudioCacheService service = radio.audioCacheService;
        }
        return new Boolean(changed);
    }

    /**
     * obj is the Boolean from doInBackground; this runs on the UI thread and touches the adapter
     * only after a changed, uncancelled pass.
     */
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        if(!isCancelled() && result.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    Radio89426 radio;

    CacheStatusUpdateTask(Radio89426 host)
    {
        radio = host;
    }
}
