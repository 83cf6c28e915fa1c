/*
 * Removes dialog 3 and shows a long toast reporting that the track info could not be loaded.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio89447 radio;

    TrackInfoErrorRunnable2(Radio89447 radio) {
        super();
        this.radio = radio;
    }
}
