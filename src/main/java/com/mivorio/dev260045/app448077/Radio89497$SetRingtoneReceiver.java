/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts, registered by onStart and
 * unregistered by onStop; onReceive only compares the action string and changes no activity state.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89497$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio89497 activity;

    public Radio89497$SetRingtoneReceiver(Radio89497 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action);
        }
    }
}
