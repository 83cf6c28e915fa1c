/*
 * Receives the ringtone service's result broadcasts for the Radio89435 activity, which registers
 * it in onStart and unregisters it in onStop; it keeps the activity and tells the two result
 * actions apart.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89435$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio89435 activity;

	public Radio89435$SetRingtoneReceiver(Radio89435 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if( "com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action))
			;
		else if( "com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action) )
			;
	}	
}
