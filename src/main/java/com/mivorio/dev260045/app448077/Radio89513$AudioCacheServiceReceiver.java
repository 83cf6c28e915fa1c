/*
 * Broadcast receiver that takes no action on any intent it receives; it only declares a field for
 * the Radio89513 activity.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89513$AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }

    Radio89513 activity;
}
