/*
 * On cancel of the attached dialog, calls cancel(true) on radio.loadTask, clears loadTask and
 * pendingTrack, and removes dialog 3; with no load task it does nothing.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class Radio89518TaskCancelListener implements DialogInterface.OnCancelListener {
    private final Radio89518 radio;

    Radio89518TaskCancelListener(Radio89518 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.loadTask != null) {
            radio.loadTask.cancel(true);
            radio.loadTask = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }
}
