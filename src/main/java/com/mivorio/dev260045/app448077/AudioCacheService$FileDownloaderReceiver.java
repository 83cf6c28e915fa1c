/*
 * Applies FileDownloader progress broadcasts to the entries of the owning AudioCacheService's
 * cache. It then re-broadcasts the changes as the service's own DOWNLOADING, DOWNLOADED and ERROR
 * notices. A broadcast is acted on only when its source URL is non-empty and the cache reports
 * that URL as pending, so events for URLs the cache does not consider pending change nothing.
 * Cancellation only updates the entry's state and sends no broadcast of its own.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver
        extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if("com.mivorio.dev260045.app448077.FileDownloader.broadcast.DOWNLOADING".equals(action))
        {
            String url = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FROM_URI");
            // The isPending check is repeated in every branch, so it is the single gate deciding
            // which downloader events may change the cache.
            if(url != null && url.length() > 0 && service.cache.isPending(url))
            {
                // The destination path is taken from the downloader's intent rather than the cache
                // and is passed through unchanged in the service broadcast.
                String path = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.TO_PATH");
                service.cache.setState(url, CacheState.DOWNLOADING);
                service.broadcastDownloading(url, path);
            }
        }
        if("com.mivorio.dev260045.app448077.FileDownloader.broadcast.DOWNLOADED".equals(action))
        {
            String url = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FROM_URI");
            if(url != null && url.length() > 0 && service.cache.isPending(url))
            {
                String path = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.TO_PATH");
                // The flag is set before the state changes to DOWNLOADED, so the entry is marked
                // as present on disk by the time its state reports completion.
                service.cache.setFlag(url, true);
                service.cache.setState(url, CacheState.DOWNLOADED);
                // The autoplay choice travels with the download request and back in this result,
                // so the service holds no memory of it between the two.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
                service.broadcastDownloaded(url, path, autoplay);
            }
        } else
        if("com.mivorio.dev260045.app448077.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            // The entry's state becomes CANCELLED and nothing is broadcast, so listeners only
            // learn of it through the cache's own state change.
            String url = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FROM_URI");
            if(url != null && url.length() > 0 && service.cache.isPending(url))
                service.cache.setState(url, CacheState.CANCELLED);
        } else
        if("com.mivorio.dev260045.app448077.FileDownloader.broadcast.ERROR".equals(action))
        {
            String url = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FROM_URI");
            if(url != null && url.length() > 0 && service.cache.isPending(url))
            {
                service.cache.setState(url, CacheState.ERROR);
                String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
                // A non-empty message from the downloader is forwarded together with the URL.
                // Otherwise the service sends its generic error, which carries an empty FILE
                // extra.
                if(errorMessage != null && errorMessage.length() > 0)
                    service.broadcastErrorMessage(url, errorMessage);
                else
                    service.broadcastError();
            }
        }
    }

    /**
     * Back-reference giving access to the service's cache and its broadcast helpers.
     */
    private final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService parent)
    {
        service = parent;
    }
}
