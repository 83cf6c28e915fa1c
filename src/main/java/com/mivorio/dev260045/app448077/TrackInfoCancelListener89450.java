package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog of Radio89450 (for example with back) clears showingTrackInfo.
 */
final class TrackInfoCancelListener89450 implements android.content.DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    final Radio89450 radio;

    TrackInfoCancelListener89450(Radio89450 radio) {
        super();
        this.radio = radio;
    }
}
