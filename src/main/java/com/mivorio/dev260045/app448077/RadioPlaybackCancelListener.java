/*
 * Sets radio.showingTrackInfo to false when the attached dialog is cancelled; the dialog argument
 * is not read.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class RadioPlaybackCancelListener implements DialogInterface.OnCancelListener {
    final Radio89485 radio;

    RadioPlaybackCancelListener(Radio89485 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface ignored) {
        radio.showingTrackInfo = false;
    }
}
