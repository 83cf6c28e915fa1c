/*
 * A broadcast receiver holding an activity field, whose onReceive takes no action for any intent.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89507AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio89507 activity;
	
	public void onReceive(Context context, Intent in) {
	}
}
