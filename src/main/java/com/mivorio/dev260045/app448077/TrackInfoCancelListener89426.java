package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class TrackInfoCancelListener89426
    implements DialogInterface.OnCancelListener
{

    /**
     * Cancelling closes the track info, so it is not shown again after a restart.
     */
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }

    final Radio89426 radio;

    TrackInfoCancelListener89426(Radio89426 host)
    {
        radio = host;
    }
}
