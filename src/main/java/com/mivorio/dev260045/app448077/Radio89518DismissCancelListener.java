/*
 * When the dialog it is attached to is cancelled, clears radio.showingTrackInfo, which is set true
 * just before dialog 2 is shown.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class Radio89518DismissCancelListener implements DialogInterface.OnCancelListener {
    private final Radio89518 radio;

    Radio89518DismissCancelListener(Radio89518 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
