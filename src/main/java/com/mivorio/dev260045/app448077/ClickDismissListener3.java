/*
 * A button press in the track info dialog clears showingTrackInfo, the same flag the cancel
 * listener clears, so either way of closing resets it.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * Listener for button click in track info dialog
 */
final class ClickDismissListener3 implements DialogInterface.OnClickListener {
    final Radio89526 radio;

    ClickDismissListener3(final Radio89526 activity) {
        radio = activity;
    }


    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        radio.showingTrackInfo = false;
    }
}
