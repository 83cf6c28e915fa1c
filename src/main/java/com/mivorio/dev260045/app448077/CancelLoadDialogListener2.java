/*
 * On dialog cancel, stops any running info task with interruption allowed, clears the activity's
 * track info item and task reference, and removes dialog 3.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelLoadDialogListener2 implements DialogInterface.OnCancelListener {
    CancelLoadDialogListener2(Radio89524 activity) {
        radio = activity;
    }

    @Override
    public void onCancel(DialogInterface d) {
        // Nothing happens when no info task is set.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            Radio89524.clearTrackInfoItem(radio);
            Radio89524.clearInfoTask(radio);
            radio.removeDialog(3);
        }
    }

    final Radio89524 radio;
}
