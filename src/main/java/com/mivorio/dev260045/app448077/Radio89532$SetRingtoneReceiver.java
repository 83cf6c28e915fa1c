/*
 * Listens, while the activity is started, for the ringtone service's success and error broadcasts.
 * The activity registers it in onStart and unregisters it in onStop. Both broadcasts are received
 * and dropped, with no change to the activity or its views.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89532$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio89532 activity;

    public Radio89532$SetRingtoneReceiver(Radio89532 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // nothing is shown once the sound is set
        } else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {
            // errors are not reported from here
        }
    }
}
