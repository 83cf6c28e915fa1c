/*
 * Broadcast receiver that holds a Radio89497 reference; onReceive only copies that field into a
 * local and changes nothing.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89497$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio89497 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
    	Radio89497 activity = this.activity;
    }
}
