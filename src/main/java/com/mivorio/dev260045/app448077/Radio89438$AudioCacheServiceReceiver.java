package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Not among the receivers Radio89438 registers in onStart.
 */
public class Radio89438$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Radio89438 owner;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Cache service broadcasts are not acted on by this screen.
  }
}
