package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog of Radio89462 (for example with back) clears showingTrackInfo.
 */
final class TrackInfoCancelListener89462 implements android.content.DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    final Radio89462 radio;

    TrackInfoCancelListener89462(Radio89462 radio) {
        super();
        this.radio = radio;
    }
}
