/*
 * Broadcast receiver that the activity registers in onStart for the ringtone service's
 * RINGTONE_SET and ERROR actions and unregisters in onStop. It holds the activity passed to it and
 * reads the action, but neither result changes any state.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89534$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio89534 radio;

    public Radio89534$SetRingtoneReceiver(Radio89534 radio) {
        super();

        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ringtone results are not reported to the user
        String action = intent.getAction();
        if (!"com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action);
        }
    }

}
