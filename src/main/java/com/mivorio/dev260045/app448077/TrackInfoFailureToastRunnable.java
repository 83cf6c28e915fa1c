/*
 * Removes dialog 3 from the Radio89438 screen and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class TrackInfoFailureToastRunnable implements Runnable {
    final Radio89438 radio;
    
    TrackInfoFailureToastRunnable(Radio89438 radio) {
        this.radio = radio;
    }

    public final void run() {
    	this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
