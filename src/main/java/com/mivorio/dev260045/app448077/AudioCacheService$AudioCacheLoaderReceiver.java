/*
 * Receives the results of a cache-file load and applies them to the owning AudioCacheService. For
 * a LOADED result, the parcelled cache from the intent replaces the service's cache, and a
 * listener is attached to it. For every outcome, the service then re-broadcasts the result and
 * clears its loading state. Results are acted on only when their file name matches the load the
 * service is currently tracking.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver
        extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        // The action string selects which of the three loader outcomes this is, and any other
        // action is ignored.
        final String action = intent.getAction();
        if("com.mivorio.dev260045.app448077.AudioCacheLoader.broadcast.LOADED".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FILENAME");
            // Only the load recorded in loadingFileName is accepted, so a result for an earlier
            // request that a later loadCache call superseded is dropped.
            if(fileName != null && fileName.equals(service.loadingFileName))
            {
                service.loadedFileName = fileName;
                // The whole cache object is swapped for the one carried in the intent, so entries
                // held by the previous cache are not merged in.
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev260045.app448077.extra.AUDIO_CACHE");
                // If this file was also queued as pending, clearing it stops the saver receiver
                // from loading the same file a second time.
                if(fileName.equals(service.pendingFileName))
                    service.pendingFileName = "";
                // The new cache object has no listener of its own yet, so one is attached here
                // before the service announces the load.
                service.cache.addListener(new ReceiverCacheListener(this));
                service.broadcastLoaded(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else
        if("com.mivorio.dev260045.app448077.AudioCacheLoader.broadcast.CANCELLED".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FILENAME");
            // Cancellation frees the loader slot without touching the cache or loadedFileName, so
            // the previously loaded cache stays active.
            if(fileName != null && fileName.equals(service.loadingFileName))
            {
                service.broadcastCancelled(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else
        if("com.mivorio.dev260045.app448077.AudioCacheLoader.broadcast.ERROR".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FILENAME");
            if(fileName != null && fileName.equals(service.loadingFileName))
            {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }

    /**
     * Back-reference through which every branch reads and mutates the service's package-private
     * load state.
     */
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService parent) {
        service = parent;
    }
}
