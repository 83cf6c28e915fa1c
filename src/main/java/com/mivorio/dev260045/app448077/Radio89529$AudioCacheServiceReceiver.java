package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache service broadcasts are received here, and bring the rows' cache states in line with them.
 */
public class Radio89529$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio89529 activity;
    
    Radio89529$AudioCacheServiceReceiver(Radio89529 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        activity.metadataTask = new CacheSyncTask(activity);
        activity.metadataTask.execute();
    }
}
