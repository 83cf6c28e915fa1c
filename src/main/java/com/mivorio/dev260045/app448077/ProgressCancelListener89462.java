package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog of Radio89462 stops the running lookup and forgets it.
 */
final class ProgressCancelListener89462 implements android.content.DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no lookup running, cancelling the dialog does nothing.
        if (radio.currentTask != null) {
            radio.currentTask.cancel(true);
            radio.currentTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio89462 radio;

    ProgressCancelListener89462(Radio89462 radio) {
        super();
        this.radio = radio;
    }
}
