package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog of Radio89450 stops the running lookup and forgets it.
 */
final class LoadCancelListener implements android.content.DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no lookup running, cancelling the dialog does nothing.
        if (radio.infoLoadTask != null) {
            radio.infoLoadTask.cancel(true);
            radio.infoLoadTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio89450 radio;

    LoadCancelListener(Radio89450 radio) {
        super();
        this.radio = radio;
    }
}
