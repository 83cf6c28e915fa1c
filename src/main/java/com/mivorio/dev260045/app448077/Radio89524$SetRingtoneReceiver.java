/*
 * Receives the ringtone service's result broadcasts while the Radio89524 screen is started:
 * onStart registers it for the set and error actions and onStop unregisters it. It keeps the
 * activity it was built with.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This BroadcastReceiver is used to receive notifications from the SetRingtoneService.
 */
public class Radio89524$SetRingtoneReceiver extends BroadcastReceiver { 
    final Radio89524 radio;

    public Radio89524$SetRingtoneReceiver(Radio89524 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
