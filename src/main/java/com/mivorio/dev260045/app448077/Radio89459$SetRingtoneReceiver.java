/*
 * Listens for the ringtone service's result broadcasts on behalf of the activity, which registers
 * it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89459$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio89459 radio;
	
	public Radio89459$SetRingtoneReceiver(Radio89459 radio) {
		super();
		this.radio =radio;
	}
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Both broadcasts are received but not acted on.
    String action = intent.getAction();
    if (!"com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action))
      "com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action);
  }
}
