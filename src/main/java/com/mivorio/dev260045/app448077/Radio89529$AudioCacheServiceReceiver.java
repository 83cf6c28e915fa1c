/*
 * Receiver that keeps a reference to the list activity but does nothing with any broadcast
 * delivered to it.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89529$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio89529 activity;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // cache broadcasts need no handling here
    }
}
