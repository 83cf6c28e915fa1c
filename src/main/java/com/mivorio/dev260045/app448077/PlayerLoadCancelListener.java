/*
 * When its dialog is cancelled while a task is pending, cancels that task with interruption
 * allowed, clears the pending track, resets the track-info task and removes dialog 3; with no
 * pending task it does nothing.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class PlayerLoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio89488 radio;

    PlayerLoadCancelListener(Radio89488 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface ignored) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.clearPendingTrack();
            radio.resetTrackInfoTask();
            radio.removeDialog(3);
        }
    }
}
