/*
 * When the dialog is cancelled while a load task exists, cancels that task, clears the pending
 * track info item and task reference, and removes dialog 3.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelLoadDialogListener implements DialogInterface.OnCancelListener {
    CancelLoadDialogListener(Radio89522 activity) {
        radio = activity;
    }

    @Override
    public void onCancel(DialogInterface d) {
        // With no load task set, cancelling does nothing.
        if (radio.loadTask != null) {
            radio.loadTask.cancel(true);
            radio.trackInfoItem = null;
            radio.loadTask = null;
            radio.removeDialog(3);
        }
    }

    final Radio89522 radio;
}
