/*
 * Brings the cache record of each item in a Radio89453 playlist into line with the audio service
 * and the cache service. The work runs in the background, and the list is refreshed on the UI
 * thread. doInBackground reads the screen's playlist, audioService and audioCacheService fields
 * directly, walks the items in index order and returns a Boolean. onPostExecute uses that Boolean
 * to decide whether to call notifyDataSetChanged on the list adapter. Cancellation is checked
 * before each item and before the refresh.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask {

   Radio89453 radio;

   CacheSyncTask4( Radio89453 radio )
   {
      this.radio = radio;
   }

   // Brings the cache states of the playlist items in line with playback; returns whether the list changed
   @Override
   protected final Object doInBackground( Object[] assets )
   {
      // With no playlist or no cache service there is nothing to compare, so the run reports no
      // change.
      if ( radio.playlist == null || radio.audioCacheService == null )
         return new Boolean( false );
      // The preferences are read once, so every item in a run sees the same settings.
      boolean cacheEnabled = Prefs.isCacheEnabled();
      boolean autoDownload = Prefs.isAutoDownload();
      boolean retval;
      if ( radio.audioService != null )
      {
         boolean isCurrentPlaylist = radio.playlist.isSamePlaylist( radio.audioService.getPlaylist() );
         // For a playlist the service is not playing, AudioItem.empty() is the item each entry is
         // compared against.
         AudioItem lastLoadedItem = isCurrentPlaylist ?
            radio.audioService.getCurrentItem() : AudioItem.empty();
         retval = false;
         int itemCount = radio.playlist.size();
         // The loop tests isCancelled before each item, so a cancel takes effect at the next item.
         for ( int index = 0; index < itemCount && !isCancelled(); index++ )
         {
            AudioItem asset = radio.playlist.getItem( index );
            if ( asset != null )
            {
               String assetUrl = asset.getUri();
               boolean isLastLoadedItem = asset.isSameAs( lastLoadedItem );
               // Flags and cached states change only for items the cache service reports as
               // pending.
               if ( radio.audioCacheService.isPending( assetUrl ) )
               {
                  CacheItem cacheItem = radio.audioCacheService.getCacheItem( assetUrl );
                  // A cached item's flag is cleared when caching is off or the screen reports no
                  // new HTML for its URL. Short-circuit evaluation skips hasNewHtml when caching
                  // is off.
                  if ( cacheItem.isCached() && ( !cacheEnabled || !radio.hasNewHtml( assetUrl ) ) )
                  {
                     radio.audioCacheService.setFlag( assetUrl, false );
                     retval = true;
                  }
                  CacheState state = cacheItem.getState();
                  if ( autoDownload && state == CacheState.QUEUED )
                  {
                     // A queued item is downloaded only when auto-download is on, the item is
                     // cacheable and it is not a live stream.
                     if ( asset.isCacheable() && !asset.getTrackType().isLiveStream() )
                        radio.audioCacheService.download( asset.getUri(), false, false );
                  }
                  else if ( ( state == CacheState.PLAYING || state == CacheState.STREAMING ) &&
                            ( !isCurrentPlaylist || !isLastLoadedItem ) )
                  {
                     // A PLAYING or STREAMING state is reset to STOPPED on every item except the
                     // service's current item in this playlist, for example a track left PLAYING
                     // after the service moved to the next track.
                     radio.audioCacheService.setState( assetUrl, CacheState.STOPPED );
                     retval = true;
                  }
               }
               // This step runs whether or not the item is pending, so the current item's state
               // always follows the service: STREAMING or PLAYING while playing, PAUSED when
               // paused, and unchanged otherwise.
               if ( isCurrentPlaylist && (isLastLoadedItem) )
               {
                  if ( radio.audioService.isPlaying() )
                  {
                     if ( radio.audioService.isStreaming() )
                     {
                        radio.audioCacheService.setState( assetUrl, CacheState.STREAMING );
                        // retval is set even when the state was already the same, so every run
                        // that finds the current item playing or paused asks for a list refresh.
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
         // Without an audio service only the flag step runs, so no state changes and no downloads
         // happen.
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
                  if ( cacheItem.isCached() && ( !cacheEnabled || !radio.hasNewHtml( assetUrl ) ) )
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
      // A task cancelled after its work finished leaves the adapter alone.
      if ( !isCancelled() )
      {
         // A false result skips notifyDataSetChanged, so an unchanged list is not redrawn.
         if ( ( (Boolean) retval ).booleanValue() )
         {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if ( adapter != null )
               adapter.notifyDataSetChanged();
         }
      }
   }
}
