/*
 * Reports a failed track info load on the host Radio89429 with a long toast using the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class TrackInfoErrorRunnable
    implements Runnable
{

    public final void run()
    {
        radio.removeDialog(3);
        // Closes the progress dialog first.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio89429 radio;

    TrackInfoErrorRunnable(Radio89429 host)
    {
        radio = host;
    }
}
