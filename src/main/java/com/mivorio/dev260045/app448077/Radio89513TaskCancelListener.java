/*
 * On cancel of the attached dialog, calls cancel(true) on radio.pendingTask, clears pendingTask
 * and pendingItem, and removes dialog 3; with no pending task it does nothing.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class Radio89513TaskCancelListener implements DialogInterface.OnCancelListener {
    private final Radio89513 radio;

    Radio89513TaskCancelListener(Radio89513 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
