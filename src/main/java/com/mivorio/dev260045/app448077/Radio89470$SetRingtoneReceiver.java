/*
 * Receives the ringtone service's result broadcasts while the activity is started: onStart
 * registers it for RINGTONE_SET and ERROR, and onStop unregisters it again.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89470$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio89470 radio;

    public Radio89470$SetRingtoneReceiver(Radio89470 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else {
            boolean error = "com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action);
        }
    }
}
