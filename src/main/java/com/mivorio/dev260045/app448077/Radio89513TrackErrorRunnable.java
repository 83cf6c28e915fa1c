/*
 * Removes dialog 3 and shows a long toast with unable_to_get_track_info; pendingTask and
 * pendingItem are left as they are.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class Radio89513TrackErrorRunnable implements Runnable {
    private final Radio89513 radio;

    Radio89513TrackErrorRunnable(Radio89513 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
