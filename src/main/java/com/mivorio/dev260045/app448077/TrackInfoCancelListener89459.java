package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog of Radio89459 (for example with back) clears showingTrackInfo.
 */
final class TrackInfoCancelListener89459 implements android.content.DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    final Radio89459 radio;

    TrackInfoCancelListener89459(Radio89459 radio) {
        super();
        this.radio = radio;
    }
}
