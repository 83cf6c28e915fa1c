/*
 * A broadcast receiver that keeps a reference to the activity; its onReceive does nothing with any
 * intent it gets.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89432$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89432 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
