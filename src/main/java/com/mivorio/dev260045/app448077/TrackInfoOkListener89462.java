package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * OK on the track info dialog of Radio89462: clears showingTrackInfo.
 */
final class TrackInfoOkListener89462 implements android.content.DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio89462 radio;

    TrackInfoOkListener89462(Radio89462 radio) {
        super();
        this.radio = radio;
    }
}
