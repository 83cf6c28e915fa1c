/*
 * Accepts broadcasts for the activity, but its onReceive takes no action on any intent it is
 * given.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89453$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89453 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
