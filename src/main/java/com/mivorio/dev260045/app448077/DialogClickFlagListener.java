/*
 * Clears showingTrackInfo on any dialog button click; the which argument is ignored, so every
 * button has the same effect.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DialogClickFlagListener implements DialogInterface.OnClickListener {
    DialogClickFlagListener(Radio89522 activity) {
        radio = activity;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio89522 radio;
}
