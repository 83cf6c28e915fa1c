package com.mivorio.dev260045.app448077;

import android.widget.Toast;

/**
 * Closes the "getting track info" dialog of Radio89462 and says the track info could not be had.
 */
final class NoTrackInfoRunnable89462 implements Runnable {

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio89462 radio;

    NoTrackInfoRunnable89462(Radio89462 radio) {
        super();
        this.radio = radio;
    }
}
