/*
 * Receives the ringtone service's success and error broadcasts while the list screen is started;
 * both actions are matched, and neither branch has an effect.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class Radio89488$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio89488 activity;

    public Radio89488$SetRingtoneReceiver(final Radio89488 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
    	final String action = intent.getAction();
        if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
