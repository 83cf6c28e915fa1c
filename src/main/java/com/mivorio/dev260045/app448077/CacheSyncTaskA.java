/*
 * Brings each playlist entry's cache record into line with the playback service and reports
 * whether anything changed. doInBackground walks the activity's playlist off the UI thread,
 * clearing flags on cached pending entries, starting auto-downloads and moving PLAYING, STREAMING
 * and PAUSED marks to match the service's current item. onPostExecute then refreshes the list
 * adapter on the UI thread, but only if the pass changed something and was not cancelled. Without
 * a playback service, only the flag clearing runs.
 */
package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskA extends AsyncTask
{
	Radio89497 activity;
	CacheSyncTaskA(Radio89497 activity)
	{
		this.activity = activity;
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		boolean updated = false;

		// Nothing is changed unless both the playlist and the cache service exist, and the pass
		// then returns false.
		if ((activity.playlist == null) || (activity.audioCacheService == null))
		{
			if (activity.playlist != null)
			{
				AudioCacheService service = activity.audioCacheService;
			}
		}
		else
		{
			// Both preferences are read once per pass, so a change made during a pass applies on
			// the next run.
			boolean cacheEnabled = Prefs.isCacheEnabled();
			boolean autoDownload = Prefs.isAutoDownload();

			if (activity.audioService == null)
			{
				int count = activity.playlist.size();

				// Cancellation is checked before each entry, so changes made to earlier entries
				// are kept.
				for (int i = 0; (i < count) && !isCancelled(); i++)
				{
					AudioItem item = activity.playlist.getItem(i);

					if (item == null)
						continue;

					String url = item.getUri();

					if (activity.audioCacheService.isPending(url))
					{
						CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);

						if (cacheItem.isCached())
						{
							// The flag is cleared whenever caching is off; with caching on, it is
							// cleared only for the last failed status-page URL.
							if (!cacheEnabled || !Radio89497.isNewTrackUrl(activity, url))
							{
								activity.audioCacheService.setFlag(url, false);

								updated = true;
							}
						}
					}
				}
			}
			else
			{
				boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				// When the service is on another playlist, entries are compared against
				// AudioItem.empty() instead of the service's current item.
				AudioItem currentItem = (isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty());

				int count = activity.playlist.size();

				for (int i = 0; (i < count) && !isCancelled(); i++)
				{
					AudioItem item = activity.playlist.getItem(i);

					if (item == null)
						continue;

					String url = item.getUri();
					boolean isCurrentItem = item.isSameAs(currentItem);

					if (activity.audioCacheService.isPending(url))
					{
						CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);

						if (cacheItem.isCached())
						{
							if (!cacheEnabled || !Radio89497.isNewTrackUrl(activity, url))
							{
								activity.audioCacheService.setFlag(url, false);

								updated = true;
							}
						}

						CacheState state = cacheItem.getState();

						// With auto-download on, a QUEUED item is downloaded only if it is cacheable
						// and not a live stream. A QUEUED item never reaches the stop branch below.
						if (autoDownload && (state == CacheState.QUEUED))
						{
							if (item.isCacheable() && !item.getTrackType().isLiveStream())
								activity.audioCacheService.download(item.getUri(), false, false);
						}
						else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
						{
							// A PLAYING or STREAMING mark on any entry other than the service's
							// current one is reset to STOPPED.
							if (!isCurrentPlaylist || !isCurrentItem)
							{
								activity.audioCacheService.setState(url, CacheState.STOPPED);
								updated = true;
							}
						}
					}

					// While the service plays or is paused, setState runs for the current entry on
					// every pass, so updated is true each run and the list refreshes each time. A
					// stopped service leaves that mark as it is.
					if (isCurrentPlaylist && isCurrentItem)
					{
						if (activity.audioService.isPlaying())
						{
							if (activity.audioService.isStreaming())
							{
								activity.audioCacheService.setState(url, CacheState.STREAMING);
								updated = true;
							}
							else
							{
								activity.audioCacheService.setState(url, CacheState.PLAYING);
								updated = true;
							}
						}
						else if (activity.audioService.isPaused())
						{
							activity.audioCacheService.setState(url, CacheState.PAUSED);
							updated = true;
						}
					}
				}
			}
		}

		return new Boolean(updated);
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean updated = (Boolean) result;

		if (isCancelled() || !updated)
			return;

		BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
		if (listAdapter != null)
			listAdapter.notifyDataSetChanged();
	}
}
