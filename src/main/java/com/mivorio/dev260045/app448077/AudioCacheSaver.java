/*
 * Persists an AudioCacheMap received in an intent in the map's own write format, which
 * AudioCacheLoader reads back, and reports the outcome as a broadcast instead of a return value.
 */
package com.mivorio.dev260045.app448077;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map it is given to the app's file FILENAME on its worker thread, and
 * broadcasts SAVED or ERROR with the file name for AudioCacheService.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev260045.app448077.extra.AUDIO_CACHE");
        String result = "SAVED";
        try {
            // MODE_PRIVATE replaces any earlier file of that name instead of appending to it.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, Context.MODE_PRIVATE)));
            try {
                cache.write(out);
            } finally {
                // Close flushes the buffer and runs even when write throws; an IOException from
                // close also yields ERROR.
                out.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "ERROR";
        }
        Intent done = new Intent();
        // Gives the action ...broadcast.SAVED or ...broadcast.ERROR.
        done.setAction("com.mivorio.dev260045.app448077.AudioCacheSaver.broadcast." + result);
        done.addCategory(Intent.CATEGORY_DEFAULT);
        done.putExtra("com.mivorio.dev260045.app448077.extra.FILENAME", fileName);
        sendBroadcast(done);
    }
}
