/*
 * Receives the ringtone service's result broadcasts while the screen is started; neither the
 * success action nor the error action changes the screen.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89528$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The screen the receiver was registered by; set once in the constructor.
     */
    final Radio89528 activity;

    public Radio89528$SetRingtoneReceiver(Radio89528 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
            return;
        }
        "com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action);
    }
}
