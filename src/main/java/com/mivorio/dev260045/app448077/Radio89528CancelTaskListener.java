/*
 * Cancels the running track info task when its dialog is cancelled, clearing the pending item and
 * task reference and removing the dialog, so the next lookup starts fresh.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * Listener for track info dialog cancellation
 */
final class Radio89528CancelTaskListener implements DialogInterface.OnCancelListener {

    final Radio89528 radio;

    Radio89528CancelTaskListener(final Radio89528 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // Does nothing if no task is set.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.gettingTrackInfoItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
