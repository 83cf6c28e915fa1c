/*
 * When the track info dialog is cancelled, clears the activity's showingTrackInfo flag so the
 * activity no longer counts that dialog as shown.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * Listener for dialog dismissal in track info
 */
final class CancelDismissListener3 implements DialogInterface.OnCancelListener {
    final Radio89526 radio;

    CancelDismissListener3(final Radio89526 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
