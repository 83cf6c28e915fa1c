/*
 * Clears showingTrackInfo on the Radio89524 activity for any dialog button, since the which
 * argument is never checked.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DialogClickFlagListener2 implements DialogInterface.OnClickListener {
    DialogClickFlagListener2(Radio89524 activity) {
        radio = activity;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio89524 radio;
}
