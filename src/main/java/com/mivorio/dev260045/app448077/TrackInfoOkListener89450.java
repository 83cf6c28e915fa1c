package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * OK on the track info dialog of Radio89450: clears showingTrackInfo.
 */
final class TrackInfoOkListener89450 implements android.content.DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio89450 radio;

    TrackInfoOkListener89450(Radio89450 radio) {
        super();
        this.radio = radio;
    }
}
