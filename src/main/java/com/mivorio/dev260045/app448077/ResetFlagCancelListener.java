/*
 * Clears the host's showingTrackInfo when its dialog is cancelled.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class ResetFlagCancelListener
    implements DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }

    final Radio89429 radio;

    ResetFlagCancelListener(Radio89429 host)
    {
        radio = host;
    }
}
