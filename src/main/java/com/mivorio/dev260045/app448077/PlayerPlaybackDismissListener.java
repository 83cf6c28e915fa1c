/*
 * Sets radio.showingTrackInfo to false when any button of the attached dialog is clicked; the
 * button index is not checked.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class PlayerPlaybackDismissListener implements DialogInterface.OnClickListener {
    final Radio89488 radio;

    PlayerPlaybackDismissListener(Radio89488 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface ignored, int whichButton) {
        radio.showingTrackInfo = false;
    }
}
