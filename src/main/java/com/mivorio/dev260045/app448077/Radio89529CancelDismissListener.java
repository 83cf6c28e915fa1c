/*
 * Marks the track info dialog as no longer shown when it is cancelled; unlike the task-cancelling
 * listener, it leaves any running lookup alone.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * Listener for dialog dismissal in track info
 */
final class Radio89529CancelDismissListener implements DialogInterface.OnCancelListener {
    final Radio89529 radio;

    Radio89529CancelDismissListener(final Radio89529 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
