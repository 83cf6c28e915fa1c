package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * OK on the track info dialog of Radio89459: clears showingTrackInfo.
 */
final class TrackInfoOkListener89459 implements android.content.DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio89459 radio;

    TrackInfoOkListener89459(Radio89459 radio) {
        super();
        this.radio = radio;
    }
}
