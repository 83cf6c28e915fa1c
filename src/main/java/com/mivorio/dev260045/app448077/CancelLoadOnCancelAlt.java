/*
 * When the dialog is cancelled while a Radio89438 pendingTask exists, that task is cancelled,
 * pendingItem and pendingTask are set to null, and dialog 3 is removed; without a task nothing
 * happens.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelLoadOnCancelAlt implements DialogInterface.OnCancelListener {
    final Radio89438 radio;
    
    CancelLoadOnCancelAlt(Radio89438 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.radio.pendingTask != null) {
            this.radio.pendingTask.cancel(true);
            this.radio.pendingItem = null;
            this.radio.pendingTask = null;
            this.radio.removeDialog(3);
        }
    }
}
