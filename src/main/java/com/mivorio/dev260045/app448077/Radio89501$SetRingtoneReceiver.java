/*
 * Receives the ringtone service's success and error broadcasts for Radio89501 and takes no action
 * on either, since both branches are empty; the activity still registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for ringtone set events
 */
public class Radio89501$SetRingtoneReceiver extends BroadcastReceiver {

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Public Variables
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    final Radio89501 radio;

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Constructor
    //
    //////////////////////////////////////////////////////////////////////////////////////////////
    public Radio89501$SetRingtoneReceiver(Radio89501 radio) {
        super();
        // Holds the activity that registered the receiver; no branch reads it.
        this.radio = radio;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Public Methods
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent whose action matches neither name falls through with no effect, just as the
        // two matched actions do.
        String action = intent.getAction();

        if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do
        }
    }
}
