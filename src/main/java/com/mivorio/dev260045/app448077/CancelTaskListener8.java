/*
 * On cancel, stops the running track info fetch, forgets its pending item and removes dialog 3.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * Listener for track info dialog cancellation
 */
final class CancelTaskListener8 implements DialogInterface.OnCancelListener {

    final Radio89526 radio;

    CancelTaskListener8(final Radio89526 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // With no fetch task set, a cancel has no effect. Nulling the task below makes a repeated
        // cancel a no-op.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.pendingTrackInfoItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
