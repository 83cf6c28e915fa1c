/*
 * Marks the track info dialog as no longer shown on the activity when any of its buttons is
 * clicked; which button was clicked is ignored.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * Listener for button click in track info dialog
 */
final class Radio89528ClickDismissListener implements DialogInterface.OnClickListener {
    final Radio89528 radio;

    Radio89528ClickDismissListener(final Radio89528 activity) {
        radio = activity;
    }


    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        radio.showingTrackInfo = false;
    }
}
