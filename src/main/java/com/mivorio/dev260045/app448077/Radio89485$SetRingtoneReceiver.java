/*
 * Receiver that Radio89485 constructs with itself as argument, registers in onStart and
 * unregisters in onStop, so it hears ringtone service broadcasts only while the activity is
 * started.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89485$SetRingtoneReceiver extends BroadcastReceiver {

  final Radio89485 activity;

  public Radio89485$SetRingtoneReceiver
  (Radio89485 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
     // Calling equals on the constant strings keeps a null action from throwing.
     String action = intent.getAction();
     // Registered in onStart for RINGTONE_SET and ERROR; neither action changes the activity's
     // state.
     if (!"com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action);
     }
  }
}
