/*
 * A click on any dialog button sets showingTrackInfo on the Radio89435 screen to false; the which
 * argument is ignored.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class FlagResetOnClick implements DialogInterface.OnClickListener {
    final Radio89435 radio;

    FlagResetOnClick(Radio89435 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
