package com.mivorio.dev260045.app448077;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports the failed track info lookup in a toast.
 */
final class Radio89513TrackErrorRunnable implements Runnable {
    private final Radio89513 radio;

    Radio89513TrackErrorRunnable(Radio89513 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }
}
