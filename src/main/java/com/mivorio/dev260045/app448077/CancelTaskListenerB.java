/*
 * On dialog cancel, a pending currentTask is cancelled with interruption allowed.
 * gettingTrackInfoItem and currentTask are cleared and dialog 3 is removed. With no task pending,
 * nothing happens.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelTaskListenerB implements DialogInterface.OnCancelListener {
    final Radio89473 radio;

    CancelTaskListenerB(Radio89473 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.currentTask != null) {
            this.radio.currentTask.cancel(true);
            this.radio.gettingTrackInfoItem = null;
            this.radio.currentTask = null;
            this.radio.removeDialog(3);
        }
    }
}
