/*
 * Clears showingTrackInfo on the Radio89524 activity whenever the dialog is cancelled, matching
 * DialogClickFlagListener2 for button clicks.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DialogCancelFlagListener2 implements DialogInterface.OnCancelListener {
    DialogCancelFlagListener2(Radio89524 activity) {
        radio = activity;
    }

    @Override
    public void onCancel(DialogInterface d) {
        radio.showingTrackInfo = false;
    }

    final Radio89524 radio;
}
