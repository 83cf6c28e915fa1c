/*
 * Compares each item in a Radio89456 playlist with what the audio service and the cache service
 * report, and updates cache flags and states to match. The work runs off the UI thread. The change
 * result is handed to onPostExecute, which refreshes the list adapter. All state is read from the
 * screen's fields when doInBackground starts. The loop and the refresh both respect cancellation.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt2 extends AsyncTask {

   Radio89456 radio;

   CacheSyncTaskAlt2( Radio89456 radio )
   {
      this.radio = radio;
   }

   // Brings the cache states of the playlist items in line with playback; returns whether the list changed
   @Override
   protected final Object doInBackground( Object[] assets )
   {
      // A missing playlist or cache service ends the run at once with a false result.
      if ( radio.playlist == null || radio.audioCacheService == null )
         return new Boolean( false );
      // Both settings are read once per run, so a change made during a run applies from the next
      // run.
      boolean cacheEnabled = Prefs.isCacheEnabled();
      boolean autoDownload = Prefs.isAutoDownload();
      boolean retval;
      if ( radio.audioService != null )
      {
         // isCurrentPlaylist decides whether the service's current item is used as the item to
         // compare against. If the playlists differ, AudioItem.empty() is used instead.
         boolean isCurrentPlaylist = radio.playlist.isSamePlaylist( radio.audioService.getPlaylist() );
         AudioItem lastLoadedItem = isCurrentPlaylist ?
            radio.audioService.getCurrentItem() : AudioItem.empty();
         retval = false;
         int itemCount = radio.playlist.size();
         // isCancelled is tested before each index, so a cancel stops the walk at the next item.
         for ( int index = 0; index < itemCount && !isCancelled(); index++ )
         {
            AudioItem asset = radio.playlist.getItem( index );
            if ( asset != null )
            {
               String assetUrl = asset.getUri();
               boolean isLastLoadedItem = asset.isSameAs( lastLoadedItem );
               // Only items the cache service reports as pending are looked at for flag clearing,
               // downloading and stopping.
               if ( radio.audioCacheService.isPending( assetUrl ) )
               {
                  CacheItem cacheItem = radio.audioCacheService.getCacheItem( assetUrl );
                  // The flag clears for a cached item when caching is off, or when isNewHtml is
                  // false for its URL. isNewHtml is called only when caching is on.
                  if ( cacheItem.isCached() && ( !cacheEnabled || !radio.isNewHtml( assetUrl ) ) )
                  {
                     radio.audioCacheService.setFlag( assetUrl, false );
                     retval = true;
                  }
                  CacheState state = cacheItem.getState();
                  // Only QUEUED items are downloaded, and only for cacheable entries that are not
                  // live streams.
                  if ( autoDownload && state == CacheState.QUEUED )
                  {
                     if ( asset.isCacheable() && !asset.getTrackType().isLiveStream() )
                        radio.audioCacheService.download( asset.getUri(), false, false );
                  }
                  else if ( ( state == CacheState.PLAYING || state == CacheState.STREAMING ) &&
                            ( !isCurrentPlaylist || !isLastLoadedItem ) )
                  {
                     // For example, if item 2 is still PLAYING but the service's current item is
                     // item 5, item 2 becomes STOPPED and the list is marked changed.
                     radio.audioCacheService.setState( assetUrl, CacheState.STOPPED );
                     retval = true;
                  }
               }
               // The current item's state is set outside the pending check, so it tracks playback
               // even when the item is not pending.
               if ( isCurrentPlaylist && (isLastLoadedItem) )
               {
                  if ( radio.audioService.isPlaying() )
                  {
                     if ( radio.audioService.isStreaming() )
                     {
                        radio.audioCacheService.setState( assetUrl, CacheState.STREAMING );
                        // Each write here marks a change, so a playing or paused current item
                        // causes a refresh on every run.
                        retval = true;
                     }
                     else
                     {
                        radio.audioCacheService.setState( assetUrl, CacheState.PLAYING );
                        retval = true;
                     }
                  }
                  else if ( radio.audioService.isPaused() )
                  {
                     radio.audioCacheService.setState( assetUrl, CacheState.PAUSED );
                     retval = true;
                  }
               }
            }
         }
      }
      else
      {
         // Without an audio service no state is touched and nothing is downloaded; only cached
         // flags may be cleared.
         retval = false;
         int itemCount = radio.playlist.size();
         for ( int index = 0; index < itemCount && !isCancelled(); index++ )
         {
            AudioItem asset = radio.playlist.getItem( index );
            if ( asset != null )
            {
               String assetUrl = asset.getUri();
               if ( radio.audioCacheService.isPending( assetUrl ) )
               {
                  CacheItem cacheItem = radio.audioCacheService.getCacheItem( assetUrl );
                  if ( cacheItem.isCached() && ( !cacheEnabled || !radio.isNewHtml( assetUrl ) ) )
                  {
                     radio.audioCacheService.setFlag( assetUrl, false );
                     retval = true;
                  }
               }
            }
         }
      }
      return new Boolean( retval );
   }

   @Override
   protected final void onCancelled()
   {
   }

   @Override
   protected final void onPostExecute( Object retval )
   {
      // Cancellation is checked again here before the adapter is touched.
      if ( !isCancelled() )
      {
         // The adapter is notified only when at least one flag or state was written.
         if ( ( (Boolean) retval ).booleanValue() )
         {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if ( adapter != null )
               adapter.notifyDataSetChanged();
         }
      }
   }
}
