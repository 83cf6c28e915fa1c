/*
 * Receives the ringtone service's success and error broadcasts while the activity is started;
 * onStart registers it and onStop unregisters it. Both actions are matched, and neither changes
 * anything.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89432$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio89432 activity;

    public Radio89432$SetRingtoneReceiver(Radio89432 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Do nothing
        } else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {
            // Do nothing
        }
    }
}
