/*
 * Clears the host's showingTrackInfo on a click of any dialog button; which is ignored.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class ResetFlagClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }

    final Radio89429 radio;

    ResetFlagClickListener(Radio89429 host)
    {
        radio = host;
    }
}
