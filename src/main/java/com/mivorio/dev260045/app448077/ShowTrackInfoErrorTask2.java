/*
 * For the Radio89524 activity, removes dialog 3 and shows a long toast reporting that track info
 * was unavailable.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class ShowTrackInfoErrorTask2 implements Runnable {
    ShowTrackInfoErrorTask2(Radio89524 activity) {
        radio = activity;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio89524 radio;
}
