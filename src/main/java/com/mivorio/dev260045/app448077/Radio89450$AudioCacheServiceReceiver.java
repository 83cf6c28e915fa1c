/*
 * Broadcast receiver tied to a Radio89450 activity through a package-visible field; on any
 * broadcast it copies that field into a local and changes nothing.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89450$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio89450 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Radio89450 activityInstance = this.activity;
    }

}
