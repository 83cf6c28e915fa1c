/*
 * Receives the outcome of a cache save and moves the owning AudioCacheService on to its next step.
 * Each of SAVED, CANCELLED and ERROR is matched against the service's savingFileName, and on a
 * match it re-broadcasts the result and clears the saving state. It then starts any load that
 * setItem deferred. Because the deferred load runs on failure or cancellation as well, a switch of
 * cache files still goes ahead even if the old file was not written.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver
        extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if("com.mivorio.dev260045.app448077.AudioCacheSaver.broadcast.SAVED".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FILENAME");
            // Matching on savingFileName ignores results for saves the service is no longer
            // tracking, for example after onDestroy has reset the saving state.
            if(fileName != null && fileName.equals(service.savingFileName))
            {
                service.broadcastSaved(fileName);
                service.saving = false;
                service.savingFileName = "";
                // setItem puts the new file in pendingFileName and saves the current one first, so
                // this is where the file switch completes. For example, with "a.dat" loaded,
                // setItem("b.dat") saves "a.dat", and its SAVED result lands here and loads
                // "b.dat".
                if(service.pendingFileName != null && service.pendingFileName.length() > 0)
                {
                    service.loadCache(service.pendingFileName);
                    // Clearing it afterwards keeps later save results from loading the same file
                    // again. This matters when loadCache skipped the request because that file was
                    // already being loaded.
                    service.pendingFileName = "";
                }
            }
        } else
            if("com.mivorio.dev260045.app448077.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                // Same handling as SAVED except for the broadcast: the pending file is still
                // loaded even though the save did not finish.
                String fileName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FILENAME");
                if(fileName != null && fileName.equals(service.savingFileName))
                {
                    service.broadcastCancelled(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    if(service.pendingFileName != null && service.pendingFileName.length() > 0)
                    {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            } else
                if("com.mivorio.dev260045.app448077.AudioCacheSaver.broadcast.ERROR".equals(action))
                {
                    String fileName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FILENAME");
                    if(fileName != null && fileName.equals(service.savingFileName))
                    {
                        // An error result is re-broadcast without a file name, and the deferred
                        // load proceeds as in the other branches.
                        service.broadcastError();
                        service.saving = false;
                        service.savingFileName = "";
                        if(service.pendingFileName != null && service.pendingFileName.length() > 0)
                        {
                            service.loadCache(service.pendingFileName);
                            service.pendingFileName = "";
                        }
                    }
                }
    }

    /**
     * Back-reference used to read and reset the service's saving and pending state.
     */
    private final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService parent)
    {
        service = parent;
    }
}
