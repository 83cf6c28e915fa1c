package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * Listener for button click in track info dialog
 */
final class ClickDismissListener24 implements DialogInterface.OnClickListener {
    final Radio89528 radio;

    ClickDismissListener24(final Radio89528 activity) {
        radio = activity;
    }


    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        radio.showingTrackInfo = false;
    }
}
