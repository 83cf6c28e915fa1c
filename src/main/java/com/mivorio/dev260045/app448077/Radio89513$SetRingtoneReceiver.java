/*
 * Receives result broadcasts from the ringtone-setting service that Radio89513.setAsRingtone
 * starts, and holds the activity passed to its constructor.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89513$SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Both the success and the error action are recognised, but neither branch changes the
        // activity or shows anything.
        if("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {
        }
    }

    final Radio89513 activity;

    public Radio89513$SetRingtoneReceiver(Radio89513 activity)
    {
        super();
        this.activity = activity;
    }
}
