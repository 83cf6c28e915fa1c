/*
 * When the dialog is cancelled while a Radio89435 info task exists, the task is cancelled,
 * clearPendingTrackItem and clearInfoTask run on the screen, and dialog 3 is removed; otherwise
 * nothing happens.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelLoadOnCancel implements DialogInterface.OnCancelListener {
    final Radio89435 radio;

    CancelLoadOnCancel(Radio89435 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.radio.infoTask != null) {
            this.radio.infoTask.cancel(true);
            Radio89435.clearPendingTrackItem(this.radio);
            Radio89435.clearInfoTask(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
