/*
 * Sets radio.showingTrackInfo to false when the attached dialog is cancelled; the dialog argument
 * is not read.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class PlayerPlaybackCancelListener implements DialogInterface.OnCancelListener {
    final Radio89488 radio;

    PlayerPlaybackCancelListener(Radio89488 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface ignored) {
        radio.showingTrackInfo = false;
    }
}
