package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog of Radio89453 (for example with back) clears showingTrackInfo.
 */
final class TrackInfoCancelListener89453 implements android.content.DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    final Radio89453 radio;

    TrackInfoCancelListener89453(Radio89453 radio) {
        super();
        this.radio = radio;
    }
}
