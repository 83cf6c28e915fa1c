package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class RadioLoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio89485 radio;

    RadioLoadCancelListener(Radio89485 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface ignored) {
        // Does nothing without a pending task; otherwise cancels it, clears the item and closes
        // dialog 3.
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.clearPendingTrackItem();
            radio.resetTrackInfoTask();
            radio.removeDialog(3);
        }
    }
}
