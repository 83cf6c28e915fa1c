package com.mivorio.dev260045.app448077;

import android.widget.Toast;

/**
 * Closes the "getting track info" dialog of Radio89453 and says the track info could not be had.
 */
final class NoTrackInfoRunnable89453 implements Runnable {

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio89453 radio;

    NoTrackInfoRunnable89453(Radio89453 radio) {
        super();
        this.radio = radio;
    }
}
