/*
 * Background task for Radio89462 that reconciles each playlist item's cache flag and state with
 * the cache preferences and the player. It returns a Boolean, and onPostExecute uses it to decide
 * whether to notify the adapter. The task shares the activity's playlist, cacheService and
 * audioService fields. When a player is bound, stale PLAYING or STREAMING entries are stopped and
 * the player's state is copied onto the current item; otherwise only flags are cleared.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask5
  extends AsyncTask
{
  Radio89462 radio;

  CacheSyncTask5(Radio89462 radio)
  {
    this.radio = radio;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    // If the playlist or the cache service is missing, the result is false with no changes.
    if ((this.radio.playlist != null) && (this.radio.cacheService != null))
    {
      boolean keepCache = Prefs.isCacheEnabled();
      boolean autoDownload = Prefs.isAutoDownload();
      if (this.radio.audioService != null)
      {
        boolean samePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
        // If the player's playlist differs, the empty item is used as current, and the mirroring
        // step below is skipped.
        AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.radio.playlist.size();
        changed = false;
        // A cancelled task leaves the loop early, and its result is discarded because onCancelled
        // is empty.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.radio.playlist.getItem(i);
          if (item == null)
            continue;
          String name = item.getUri();
          boolean isCurrent = item.isSameAs(currentItem);
          if (this.radio.cacheService.isPending(name))
          {
            CacheItem cacheItem = this.radio.cacheService.getCacheItem(name);
            // A cached entry loses its flag when keepCache is off or isNewHtml rejects its name.
            if ((cacheItem.isCached()) && ((!keepCache) || (!this.radio.isNewHtml(name))))
            {
              this.radio.cacheService.setFlag(name, false);
              changed = true;
            }
            CacheState state = cacheItem.getState();
            // With autoDownload on, queued items that are downloadable and not from a temporary
            // source are passed to download. This branch leaves changed untouched.
            if ((autoDownload) && (state == CacheState.QUEUED))
            {
              if ((item.isCacheable()) && (!item.getTrackType().isLiveStream()))
                this.radio.cacheService.download(item.getUri(), false, false);
            }
            else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
            {
              // Example: item 1 is PLAYING but the player is on item 4, so item 1 is set to
              // STOPPED.
              this.radio.cacheService.setState(name, CacheState.STOPPED);
              changed = true;
            }
          }
          // Mirror the player's state onto the item that is currently loaded
          if ((samePlaylist) && (isCurrent))
          {
            // Every mirror sets changed, even for an unchanged state, so the list refreshes on
            // each run while something plays or is paused.
            if (this.radio.audioService.isPlaying())
            {
              if (this.radio.audioService.isStreaming())
              {
                this.radio.cacheService.setState(name, CacheState.STREAMING);
                changed = true;
              }
              else
              {
                this.radio.cacheService.setState(name, CacheState.PLAYING);
                changed = true;
              }
            }
            else if (this.radio.audioService.isPaused())
            {
              this.radio.cacheService.setState(name, CacheState.PAUSED);
              changed = true;
            }
          }
        }
      }
      else
      {
        // With no player bound, only the flag rule applies.
        int count = this.radio.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.radio.playlist.getItem(i);
          if (item == null)
            continue;
          String name = item.getUri();
          if ((this.radio.cacheService.isPending(name)) && (this.radio.cacheService.getCacheItem(name).isCached()) && ((!keepCache) || (!this.radio.isNewHtml(name))))
          {
            this.radio.cacheService.setFlag(name, false);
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
      // The list adapter is assumed to be a BaseAdapter or null.
      BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
