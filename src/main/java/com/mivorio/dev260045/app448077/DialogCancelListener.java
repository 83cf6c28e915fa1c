/*
 * Dismissing the dialog by cancel lowers showingTrackInfo, so the activity no longer treats the
 * track info as shown.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    final Radio89447 radio;

    DialogCancelListener(Radio89447 radio) {
        super();
        this.radio = radio;
    }
}
