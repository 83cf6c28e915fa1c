/*
 * Listens for the ringtone service's success and error broadcasts. Both actions are matched, but
 * neither changes anything, so the receiver only needs registering in onStart and releasing in
 * onStop.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89453$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio89453 activity;
    
    public Radio89453$SetRingtoneReceiver(Radio89453 activity) {
        super();
        
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
