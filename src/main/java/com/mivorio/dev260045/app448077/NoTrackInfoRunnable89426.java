package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class NoTrackInfoRunnable89426
    implements Runnable
{

    /**
     * Closes dialog 3 and says the track info could not be had.
     */
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio89426 radio;

    NoTrackInfoRunnable89426(Radio89426 host)
    {
        radio = host;
    }
}
