/*
 * On dialog cancel, a pending infoTask is cancelled with interruption allowed. trackInfoItem and
 * infoTask are cleared and dialog 3 is removed. With no task pending, nothing happens.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelTaskListener6 implements DialogInterface.OnCancelListener {
    final Radio89470 radio;

    CancelTaskListener6(Radio89470 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.infoTask != null) {
            this.radio.infoTask.cancel(true);
            this.radio.trackInfoItem = null;
            this.radio.infoTask = null;
            this.radio.removeDialog(3);
        }
    }
}
