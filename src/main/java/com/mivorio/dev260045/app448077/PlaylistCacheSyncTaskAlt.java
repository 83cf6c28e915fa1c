/*
 * Walks the Radio89520 playlist on a background thread. For items that the cache service reports
 * as pending, it clears cache flags, starts queued downloads and resets stale states, and it
 * writes the live state of the service's current item. It reads playlist, audioCacheService and
 * audioService straight from the screen, so those fields are shared with the UI thread while it
 * runs. Afterwards it refreshes the list adapter on the main thread if anything changed.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache flags and playback states of the playlist items in line with the audio service.
final class PlaylistCacheSyncTaskAlt extends AsyncTask<Object, Object, Boolean> {
   Radio89520 radio;

   PlaylistCacheSyncTaskAlt(Radio89520 radio) {
      this.radio = radio;
   }
   protected final Boolean doInBackground(Object... params) {
      boolean changed = false;
      // If either field is null, nothing is touched and the result stays false whatever pin holds.
      if (this.radio.playlist == null || this.radio.audioCacheService == null) {
         if (this.radio.playlist != null) {
        	 boolean pin = this.radio.audioCacheService != null;
            changed = false & pin;
         }
      } else {
         // Both preferences are read once per run, so a change made during a run only takes effect
         // on the next run.
         boolean isKeepPinned = Prefs.isCacheEnabled();
         boolean isDownloadQueued = Prefs.isAutoDownload();
         if (this.radio.audioService != null) {
            boolean isSamePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
            // When the service is on another playlist, the current item becomes AudioItem.empty().
            // isSameItem does not matter in that case, because each test that uses it also tests
            // isSamePlaylist.
            AudioItem currentItem = isSamePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();

            int size = this.radio.playlist.size();
            boolean anyChanged = false;

            // isCancelled is checked before each item, so cancel stops the loop at the next item.
            for(int i = 0; i < size && !this.isCancelled(); ++i) {
               AudioItem item = this.radio.playlist.getItem(i);
               if (item != null) {
            	   String id = item.getUri();
            	   boolean isSameItem = item.isSameAs(currentItem);
            	   if (this.radio.audioCacheService.isPending(id)) {
            	      CacheItem cacheItem = this.radio.audioCacheService.getCacheItem(id);
            	      if (cacheItem.isCached()) {
            	         // A cached item keeps its flag only when cached items are kept and its uri
            	         // is not the last failed status page.
            	         boolean pin = isKeepPinned && this.radio.hasNewHtml(id);
            	         if (!pin) {
            	            this.radio.audioCacheService.setFlag(id, false);
            	            anyChanged = true;
            	         }
            	      }

            	      CacheState cacheState = cacheItem.getState();
            	      // With queued downloads on, a queued item that is not a live stream starts
            	      // downloading; this never counts as a change.
            	      if (isDownloadQueued && cacheState == CacheState.QUEUED) {
            	         if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
            	            this.radio.audioCacheService.download(item.getUri(), false, false);
            	         }
            	      } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isSamePlaylist || !isSameItem)) {
            	         this.radio.audioCacheService.setState(id, CacheState.STOPPED);
            	         anyChanged = true;
            	      }
            	   }

            	   // This runs even for items that are not pending. The current item gets
            	   // STREAMING or PLAYING while the service plays and PAUSED while it is paused,
            	   // and in any other state it is left as is. Each write counts as a change even
            	   // if the state was already the same, so every run with a playing or paused
            	   // current item refreshes the adapter.
            	   if (isSamePlaylist && isSameItem) {
            	      if (this.radio.audioService.isPlaying()) {
            	         if (this.radio.audioService.isStreaming()) {
            	            this.radio.audioCacheService.setState(id, CacheState.STREAMING);
            	            anyChanged = true;
            	         } else {
            	            this.radio.audioCacheService.setState(id, CacheState.PLAYING);
            	            anyChanged = true;
            	         }
            	      } else if (this.radio.audioService.isPaused()) {
            	         this.radio.audioCacheService.setState(id, CacheState.PAUSED);
            	         anyChanged = true;
            	      }
            	   }
               }
            }
            changed = anyChanged;
         } else {
            // With no audio service there is no current item, so only the flag pass runs: no
            // states change and no downloads start.
            int size = this.radio.playlist.size();

            for(int i = 0; i < size && !this.isCancelled(); ++i) {
               AudioItem item = this.radio.playlist.getItem(i);
               if (item != null) {
            	   String id = item.getUri();
            	   if (this.radio.audioCacheService.isPending(id)) {
            	      CacheItem cacheItem = this.radio.audioCacheService.getCacheItem(id);
            	      if (cacheItem.isCached()) {
            	         boolean pin = isKeepPinned && this.radio.hasNewHtml(id);
            	         if (!pin) {
            	            this.radio.audioCacheService.setFlag(id, false);
            	            changed = true;
            	         }
            	      }
            	   }
               }
            }
         }
      }

      return new Boolean(changed);
   }

   /**
    * No cleanup is done; writes already made to the cache service stay.
    */
   protected final void onCancelled() {}

   /**
    * Runs on the main thread. The adapter is notified only for an uncancelled run that reported a
    * change, and a null adapter is skipped.
    */
   protected final void onPostExecute(Boolean result) {
	   Boolean changed = result;
	   if (!this.isCancelled() && changed) {
	      BaseAdapter baseAdapter = (BaseAdapter)this.radio.getListAdapter();
	      if (baseAdapter != null) {
	         baseAdapter.notifyDataSetChanged();
	      }
	   }
   }
}
