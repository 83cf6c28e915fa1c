package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver type that carries a reference to Radio89513. A cache change runs the
 * activity's cache-sync task, which brings the rows' cache flags and states up to date.
 */
public class Radio89513$AudioCacheServiceReceiver extends BroadcastReceiver {
    public Radio89513$AudioCacheServiceReceiver(Radio89513 activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent)
    {
        activity.infoTask = new Radio89513CacheSyncTask(activity);
        activity.infoTask.execute();
    }

    Radio89513 activity;
}
