/*
 * Whichever dialog button is clicked, showingTrackInfo on the Radio89438 screen is set to false;
 * the which argument is ignored.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class FlagResetOnClickAlt implements DialogInterface.OnClickListener {
    final Radio89438 radio;
    
    FlagResetOnClickAlt(Radio89438 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
