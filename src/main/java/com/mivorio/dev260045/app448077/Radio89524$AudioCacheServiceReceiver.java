package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This BroadcastReceiver is used to receive notifications from AudioCacheService.
 */
public class Radio89524$AudioCacheServiceReceiver extends BroadcastReceiver { 
    Radio89524 radio;
    
    /**
     * Gives no UI update; usesAudioCache reports false for this activity.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Radio89524.usesAudioCache();
    }
}
