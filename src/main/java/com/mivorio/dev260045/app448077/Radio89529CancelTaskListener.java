/*
 * Cancels the running info task when its dialog is cancelled, clearing the pending track item and
 * task reference and removing the dialog, so the next lookup starts fresh.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * Listener for track info dialog cancellation
 */
final class Radio89529CancelTaskListener implements DialogInterface.OnCancelListener {

    final Radio89529 radio;

    Radio89529CancelTaskListener(final Radio89529 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // Does nothing if no task is set.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.pendingTrackItem = null;
            radio.infoTask = null;
            radio.removeDialog(3);
        }
    }
}
