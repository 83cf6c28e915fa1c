/*
 * Cancelling the dialog clears showingTrackInfo on Radio89473, so the screen no longer marks track
 * info as showing.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelResetListenerB implements DialogInterface.OnCancelListener {
    final Radio89473 radio;

    CancelResetListenerB(Radio89473 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
