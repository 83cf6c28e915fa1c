package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class TrackInfoOkListener89426
    implements DialogInterface.OnClickListener
{

    /**
     * The OK button closes the track info, so it is not shown again after a restart.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }

    final Radio89426 radio;

    TrackInfoOkListener89426(Radio89426 host)
    {
        radio = host;
    }
}
