/*
 * Listens for the ringtone service's success and error broadcasts on behalf of the playlist
 * activity, which registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89535$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio89535 activity;

    public Radio89535$SetRingtoneReceiver(
        Radio89535 activity
    ) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both actions are matched, but neither branch changes any state or shows anything.
        if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
