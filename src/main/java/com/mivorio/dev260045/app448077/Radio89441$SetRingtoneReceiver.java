package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for RINGTONE_SET and ERROR, but both are ignored.
 */
public class Radio89441$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Radio89441 owner;
  
  public Radio89441$SetRingtoneReceiver(Radio89441 owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Ringtone results are received but not reported by this screen.
  }
}
