/*
 * Cancel handler for a dialog tied to the activity's current task. It interrupts the task, then
 * clears the pending item and task before removing dialog 3.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelTaskListener3 implements android.content.DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no current task, nothing happens, and dialog 3 is not removed here either.
        if (radio.currentTask != null) {
            radio.currentTask.cancel(true);
            Radio89447.clearPendingItem(radio);
            Radio89447.clearCurrentTask(radio);
            radio.removeDialog(3);
        }
    }

    final Radio89447 radio;

    CancelTaskListener3(Radio89447 radio) {
        super();
        this.radio = radio;
    }
}
