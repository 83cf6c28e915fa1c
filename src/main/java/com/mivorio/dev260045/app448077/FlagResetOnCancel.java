/*
 * Cancelling the dialog, for example with the back key, sets showingTrackInfo on the Radio89435
 * screen to false.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class FlagResetOnCancel implements DialogInterface.OnCancelListener {
    final Radio89435 radio;

    FlagResetOnCancel(Radio89435 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
