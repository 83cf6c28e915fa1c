package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * OK on the track info dialog of Radio89453: clears showingTrackInfo.
 */
final class TrackInfoOkListener89453 implements android.content.DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio89453 radio;

    TrackInfoOkListener89453(Radio89453 radio) {
        super();
        this.radio = radio;
    }
}
