/*
 * Receives the ringtone service's set and error broadcasts for the Radio89483 screen, which
 * registers it in onStart and unregisters it in onStop; onReceive only reads and compares the
 * action and changes no state.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89483$SetRingtoneReceiver extends BroadcastReceiver {

  final Radio89483 activity;

  public Radio89483$SetRingtoneReceiver
  (Radio89483 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
     String action = intent.getAction();
     if (!"com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action);
     }
  }
}
