/*
 * Receives the result broadcasts of SetRingtoneService, success or error, and takes no action on
 * either.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89529$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio89529 activity;
    
    public Radio89529$SetRingtoneReceiver(Radio89529 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only the two actions registered in Radio89529.onStart reach this receiver, and neither
        // changes anything on screen.
        String action = intent.getAction();
        
        if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // no feedback is shown when the sound is set
        }
        else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action))
        {
            // errors are not reported here
        }
    }
}
