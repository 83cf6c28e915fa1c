/*
 * Cancelling the dialog, for example with the back key, sets showingTrackInfo on the Radio89438
 * screen to false.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class FlagResetOnCancelAlt implements DialogInterface.OnCancelListener {
    final Radio89438 radio;
    
    FlagResetOnCancelAlt(Radio89438 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
