/*
 * Receiver that the Radio89450 activity registers for the ringtone service's success and error
 * actions; it tells the two actions apart but does no work for either.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89450$SetRingtoneReceiver extends BroadcastReceiver {

   final Radio89450 activity;

   /**
    * Created in the activity's onStart while no receiver exists, and unregistered and dropped in
    * onStop.
    */
   public Radio89450$SetRingtoneReceiver(Radio89450 activity){
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing is shown when the ringtone is set.
        } else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not reported here.
        }
    }

}
