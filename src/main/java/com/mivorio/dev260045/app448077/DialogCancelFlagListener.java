/*
 * Clears the activity's showingTrackInfo flag whenever the dialog is cancelled, the cancel
 * counterpart to DialogClickFlagListener.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DialogCancelFlagListener implements DialogInterface.OnCancelListener {
    DialogCancelFlagListener(Radio89522 activity) {
        radio = activity;
    }

    @Override
    public void onCancel(DialogInterface d) {
        radio.showingTrackInfo = false;
    }

    final Radio89522 radio;
}
