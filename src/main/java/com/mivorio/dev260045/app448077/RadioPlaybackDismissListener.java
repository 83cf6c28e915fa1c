/*
 * Sets radio.showingTrackInfo to false when any button of the attached dialog is clicked; the
 * button index is not checked.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class RadioPlaybackDismissListener implements DialogInterface.OnClickListener {
    final Radio89485 radio;

    RadioPlaybackDismissListener(Radio89485 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface ignored, int whichButton) {
        radio.showingTrackInfo = false;
    }
}
