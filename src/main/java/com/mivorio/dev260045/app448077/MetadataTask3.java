/*
 * Reads title, artist, album, year, duration and genre tags for one path or URL on a background
 * thread with MediaMetadataRetriever, and hands the resulting TrackInfo to a listener when
 * finished. An empty path or any runtime failure gives TrackInfo.empty() instead of an exception,
 * so the listener still receives a value. Cancelling drops the listener reference, and
 * onPostExecute also skips it after cancellation.
 */
package com.mivorio.dev260045.app448077;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;

public final class MetadataTask3 extends AsyncTask<String, Void, TrackInfo> implements CancelableTask {

	private MetadataListener listener;

	public MetadataTask3(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected final TrackInfo doInBackground(String... params) {
		return loadMetadata(params);
	}

	private static TrackInfo loadMetadata(String... paths) {
		android.media.MediaMetadataRetriever metadataRetriever = new android.media.MediaMetadataRetriever();
		// Only the first parameter is read; a null or empty value returns the empty result without
		// any retriever call.
		if (paths[0] == null || paths[0].length() <= 0) return TrackInfo.empty();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// From Ice Cream Sandwich on, the overload that takes a header map is used, here
				// with no headers.
				metadataRetriever.setDataSource(paths[0], new HashMap<String, String>());
			} else {
				metadataRetriever.setDataSource(paths[0]);
			}
			return new TrackInfoBuilder()
					.setTitle(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.setArtist(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.setAlbum(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.setYear(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.setDuration(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.setGenre(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
					.build();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// Runs in finally, so the retriever is released after success as well as after a
			// failure.
			try { metadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
		}
		return TrackInfo.empty();
	}

	@Override
	protected final void onPostExecute(TrackInfo result) {
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded(result);
		}
	}

	@Override
    protected final void onCancelled()
    {
        listener = null;
    }

}
