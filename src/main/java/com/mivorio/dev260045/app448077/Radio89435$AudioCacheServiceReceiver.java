/*
 * Connects the Radio89435 activity to a broadcast: on receipt it reads its activity field and
 * calls the static supportsCaching check, which returns false.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89435$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio89435 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Radio89435 receiverActivity = activity;
		Radio89435.supportsCaching();
	}	
}
