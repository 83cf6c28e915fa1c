/*
 * Handles each broadcast it receives only by reading its activity field and calling
 * Radio89447.usesAudioCache(); it changes no activity or view state.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the AudioCacheService.
 */
public class Radio89447$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89447 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio89447 current = activity;
        Radio89447.usesAudioCache();
    }
}
