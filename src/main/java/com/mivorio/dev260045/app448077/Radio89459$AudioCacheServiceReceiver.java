/*
 * Receiver that only queries the caching flag, which always returns false, and changes nothing.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89459$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Radio89459 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Radio89459.isCachingEnabled();
  }
}
