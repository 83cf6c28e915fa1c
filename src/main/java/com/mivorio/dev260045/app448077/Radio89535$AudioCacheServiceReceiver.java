/*
 * A broadcast receiver that keeps a reference to the playlist activity and takes no action on any
 * broadcast it receives.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89535$AudioCacheServiceReceiver extends BroadcastReceiver{
    Radio89535 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
