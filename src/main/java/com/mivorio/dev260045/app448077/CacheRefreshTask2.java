/*
 * Walks the radio's playlist in the background, clearing stale cached flags and aligning each
 * item's cache state with what the audio service is doing, then refreshes the list adapter on the
 * UI thread if anything changed. doInBackground returns a Boolean that onPostExecute unboxes, so
 * the two methods must agree on that result type.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with the playlist and playback state off the UI thread. The radio field
 * is set by the constructor.
 */
final class CacheRefreshTask2 extends AsyncTask {

  CacheRefreshTask2(Radio89441 radio) {
    this.radio = radio;
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object result) {
    // The cast matches the Boolean that doInBackground returns on every path.
    final Boolean cacheChanged = (Boolean) result;
    // A cancelled task leaves the list display as it is, even if entries were already changed.
    if (!isCancelled() && cacheChanged.booleanValue()) {
      final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
      if (adapter != null) adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected final Object doInBackground(Object args[]) {
    boolean cacheChanged = false;
    // Both the playlist and the cache service are needed; with either missing nothing is touched
    // and false is returned.
    if (radio.playlist != null && radio.audioCacheService != null) {
      final boolean cacheEnabled = Prefs.isCacheEnabled();
      final boolean autoDownload = Prefs.isAutoDownload();
      final int n = radio.playlist.size();
      if (radio.audioService != null) {
        final Playlist plist = radio.audioService.getPlaylist();
        final boolean isActivePlaylist = radio.playlist.isSamePlaylist(plist);
        // For another playlist the comparison item is AudioItem.empty(), so the active-item checks
        // below use it instead of the service's current item.
        final AudioItem activeItem = (isActivePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty());
        // Cancellation is checked before each item, so a cancel stops the walk partway through the
        // playlist.
        for (int i = 0; i < n && !isCancelled(); i++) {
          final AudioItem item = radio.playlist.getItem(i);
          if (item != null) {
            final String url = item.getUri();
            final boolean isActiveItem = item.isSameAs(activeItem);
            if (radio.audioCacheService.isPending(url)) {
              final CacheItem cacheItem = radio.audioCacheService.getCacheItem(url);
              // The cached flag is cleared unless caching is on and isNewUrl holds: the URL is not the
              // stream whose status page last failed.
              if (cacheItem.isCached() && (!cacheEnabled || !radio.isNewUrl(url))) {
                radio.audioCacheService.setFlag(url, false);
                cacheChanged = true;
              }
              CacheState cacheState = cacheItem.getState();
              // When auto-download is on, queued items that are cacheable and not live streams are
              // downloaded.
              if (cacheState == CacheState.QUEUED && autoDownload) {
                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                  radio.audioCacheService.download(item.getUri(), false, false);
                }
              } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                // An item left PLAYING or STREAMING that is not the service's current one is reset
                // to STOPPED.
                if (!isActivePlaylist || !isActiveItem) {
                  radio.audioCacheService.setState(url, CacheState.STOPPED);
                  cacheChanged = true;
                }
              }
            }
            // This runs whether or not the URL is pending, so the current item's state follows the
            // service: playing and streaming gives STREAMING, playing alone gives PLAYING, paused
            // gives PAUSED.
            if (isActivePlaylist && isActiveItem) {
              if (radio.audioService.isPlaying()) {
                if (radio.audioService.isStreaming()) {
                  radio.audioCacheService.setState(url, CacheState.STREAMING);
                  cacheChanged = true;
                } else {
                  radio.audioCacheService.setState(url, CacheState.PLAYING);
                  cacheChanged = true;
                }
              } else if (radio.audioService.isPaused()) {
                radio.audioCacheService.setState(url, CacheState.PAUSED);
                cacheChanged = true;
              }
            }
          }
        }
      } else {
        // Without an audio service only the cached flags are reconciled; no cache state is
        // changed.
        for (int i = 0; i < n && !isCancelled(); i++) {
          final AudioItem audioItem = radio.playlist.getItem(i);
          if (audioItem != null) {
            final String url = audioItem.getUri();
            if (radio.audioCacheService.isPending(url)) {
              final CacheItem cacheItem = radio.audioCacheService.getCacheItem(url);
              if (cacheItem.isCached() && (!cacheEnabled || !radio.isNewUrl(url))) {
                radio.audioCacheService.setFlag(url, false);
                cacheChanged = true;
              }
            }
          }
        }
      }
    } else if (radio.playlist != null && radio.audioCacheService == null) {
    }
    // True when at least one setFlag or setState call was made.
    return new Boolean(cacheChanged);
  }

  Radio89441 radio;
}
