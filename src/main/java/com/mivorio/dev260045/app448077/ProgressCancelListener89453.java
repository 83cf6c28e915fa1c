package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog of Radio89453 stops the running lookup and forgets it.
 */
final class ProgressCancelListener89453 implements android.content.DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no lookup running, cancelling the dialog does nothing.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }

    final Radio89453 radio;

    ProgressCancelListener89453(Radio89453 radio) {
        super();
        this.radio = radio;
    }
}
