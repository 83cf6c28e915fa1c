/*
 * Broadcast receiver holding a reference to the list activity; its onReceive ignores every
 * broadcast it is given.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89531$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89531 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
