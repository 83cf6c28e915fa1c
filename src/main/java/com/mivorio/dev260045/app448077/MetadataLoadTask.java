/*
 * Reads tags from an AssetFileDescriptor with MediaMetadataRetriever on a background thread and
 * delivers a TrackInfo to its listener on the main thread. A null descriptor or any runtime
 * failure during extraction yields TrackInfo.empty(). Cancelling clears the listener, and
 * onPostExecute also checks isCancelled, so a cancelled task delivers nothing.
 */
package com.mivorio.dev260045.app448077;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoadTask extends AsyncTask implements CancelableTask
{
    private MetadataListener listener;

    public MetadataLoadTask(MetadataListener l)
    {
        listener = l;
    }

    private static TrackInfo loadMetadata(AssetFileDescriptor... descriptors)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Only the first descriptor is read. A null one skips extraction and returns the empty
        // result.
        if (descriptors[0] != null)
        {
            try
            {
                AssetFileDescriptor descriptor = descriptors[0];
                // The start offset and length limit reading to the asset's byte range inside the
                // file that holds it.
                retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // The artist falls back to the album artist tag when the artist tag is missing,
                // because extractMetadata returns null for an absent key.
                return new TrackInfoBuilder()
                        .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            }
            catch (IllegalArgumentException ex)
            {
                ex.printStackTrace();
            }
            catch (RuntimeException ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                // Sits in finally, so the retriever is released whether extraction returned a
                // result or failed.
                try { retriever.release(); } catch (java.io.IOException ex) { ex.printStackTrace(); }
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Only the first execute argument is used, and it must be an AssetFileDescriptor or null.
        AssetFileDescriptor[] descriptors = { (AssetFileDescriptor)params[0] };
        return loadMetadata(descriptors);
    }

    @Override
    protected final void onCancelled()
    {
        // Dropping the listener reference means a cancelled task cannot call back into it.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        TrackInfo info = (TrackInfo)result;
        // Both conditions are checked, covering cancellation that happens after onCancelled has
        // already run.
        if (!isCancelled() && listener != null)
        {
            listener.onMetadataLoaded(info);
        }
    }
}
