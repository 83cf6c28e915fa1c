/*
 * When the dialog is cancelled while a track info load is running, the load is cancelled with
 * cancel(true), the loader and the pending item are cleared, and dialog 3 is removed; with no
 * loader it does nothing.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelDialogListener
    implements DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialog)
    {
        if(radio.trackInfoLoader != null)
        {
            radio.trackInfoLoader.cancel(true);
            radio.gettingTrackInfoItem = null;
            radio.trackInfoLoader = null;
            radio.removeDialog(3);
        }
    }

    final Radio89429 radio;

    CancelDialogListener(Radio89429 host)
    {
        radio = host;
    }
}
