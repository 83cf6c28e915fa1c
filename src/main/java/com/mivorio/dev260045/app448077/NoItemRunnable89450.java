package com.mivorio.dev260045.app448077;

import android.widget.Toast;

/**
 * Closes the "getting track info" dialog of Radio89450 and says the track info could not be had.
 */
final class NoItemRunnable89450 implements Runnable {

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio89450 radio;

    NoItemRunnable89450(Radio89450 radio) {
        super();
        this.radio = radio;
    }
}
