/*
 * Background pass over the Radio89465 playlist that brings each item's cache flag and state in
 * line with the cache preferences and the player. It then refreshes the list on the main thread if
 * anything changed. doInBackground reads the activity's playlist, audioCacheService and
 * audioService fields and returns a Boolean, which onPostExecute checks before notifying the
 * adapter. With a player bound, the loop also stops stale PLAYING or STREAMING entries and copies
 * the player's state onto the current item; without a player it only clears flags.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4
  extends AsyncTask
{
  Radio89465 radio;
  CacheRefreshTask4(Radio89465 radio)
  {
    this.radio = radio;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    // If the playlist or the cache service is null, nothing is touched and false is returned.
    if ((this.radio.playlist != null) && (this.radio.audioCacheService != null))
    {
      boolean keepCache = Prefs.isCacheEnabled();
      boolean autoDownload = Prefs.isAutoDownload();
      if (this.radio.audioService != null)
      {
        boolean samePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
        // When the player holds a different playlist, the empty item stands in as current, and the
        // mirroring block below is skipped because samePlaylist is false.
        AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.radio.playlist.size();
        changed = false;
        // Cancellation ends the loop early, and the partial result is never applied because
        // onCancelled does nothing.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.radio.playlist.getItem(i);
          if (item == null)
            continue;
          String name = item.getUri();
          boolean isCurrent = item.isSameAs(currentItem);
          if (this.radio.audioCacheService.isPending(name))
          {
            CacheItem cacheItem = this.radio.audioCacheService.getCacheItem(name);
            // A cached item keeps its flag only when keepCache is on and hasNewHtml accepts the
            // name.
            if ((cacheItem.isCached()) && ((!keepCache) || (!this.radio.hasNewHtml(name))))
            {
              this.radio.audioCacheService.setFlag(name, false);
              changed = true;
            }
            CacheState state = cacheItem.getState();
            // With autoDownload on, queued items that are downloadable and not temporary go to
            // download. This does not set changed.
            if ((autoDownload) && (state == CacheState.QUEUED))
            {
              if ((item.isCacheable()) && (!item.getTrackType().isLiveStream()))
                this.radio.audioCacheService.download(item.getUri(), false, false);
            }
            else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
            {
              // Example: item 2 is STREAMING while the player is on item 5, so item 2 becomes
              // STOPPED. A QUEUED item with autoDownload off reaches this test but matches neither
              // state.
              this.radio.audioCacheService.setState(name, CacheState.STOPPED);
              changed = true;
            }
          }
          // Mirror the player's state onto the item that is currently loaded
          if ((samePlaylist) && (isCurrent))
          {
            // changed is set on every mirror even when the state already matched, so each run
            // refreshes the list while an item plays or is paused. A stopped player leaves the
            // state alone.
            if (this.radio.audioService.isPlaying())
            {
              if (this.radio.audioService.isStreaming())
              {
                this.radio.audioCacheService.setState(name, CacheState.STREAMING);
                changed = true;
              }
              else
              {
                this.radio.audioCacheService.setState(name, CacheState.PLAYING);
                changed = true;
              }
            }
            else if (this.radio.audioService.isPaused())
            {
              this.radio.audioCacheService.setState(name, CacheState.PAUSED);
              changed = true;
            }
          }
        }
      }
      else
      {
        // With no player bound, only the flag-clearing rule is applied, folded into one test.
        int count = this.radio.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.radio.playlist.getItem(i);
          if (item == null)
            continue;
          String name = item.getUri();
          if ((this.radio.audioCacheService.isPending(name)) && (this.radio.audioCacheService.getCacheItem(name).isCached()) && ((!keepCache) || (!this.radio.hasNewHtml(name))))
          {
            this.radio.audioCacheService.setFlag(name, false);
            changed = true;
          }
        }
      }
    }
    else
    {
      changed = false;
    }
    return Boolean.valueOf(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      // The list adapter is expected to be a BaseAdapter or null.
      BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
