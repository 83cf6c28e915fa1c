/*
 * When the dialog is cancelled, stops the host Radio89426's pendingLoadTask with cancel(true),
 * clears it and pendingTrack, and removes dialog 3; with no task pending, nothing happens.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelTaskDialogListener
    implements DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialog)
    {
        if(radio.pendingLoadTask != null)
        {
            radio.pendingLoadTask.cancel(true);
            radio.pendingTrack = null;
            radio.pendingLoadTask = null;
            radio.removeDialog(3);
        }
    }

    final Radio89426 radio;

    CancelTaskDialogListener(Radio89426 host)
    {
        radio = host;
    }
}
