package com.mivorio.dev260045.app448077;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app's file FILENAME, as AudioCacheSaver wrote it, on its worker thread and broadcasts
 * LOADED with the map (AUDIO_CACHE) or ERROR, each with the file name, for AudioCacheService. A
 * file not saved yet loads as an empty cache.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.FILENAME");
        Intent done = new Intent();
        done.addCategory(Intent.CATEGORY_DEFAULT);
        done.putExtra("com.mivorio.dev260045.app448077.extra.FILENAME", fileName);
        AudioCacheMap cache;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
            try {
                cache = new AudioCacheMap(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException ex) {
            cache = new AudioCacheMap();
        } catch (IOException | IllegalArgumentException ex) {
            ex.printStackTrace();
            cache = null;
        }
        if (cache != null) {
            done.setAction("com.mivorio.dev260045.app448077.AudioCacheLoader.broadcast.LOADED");
            done.putExtra("com.mivorio.dev260045.app448077.extra.AUDIO_CACHE", cache);
        } else {
            done.setAction("com.mivorio.dev260045.app448077.AudioCacheLoader.broadcast.ERROR");
        }
        sendBroadcast(done);
    }
}
