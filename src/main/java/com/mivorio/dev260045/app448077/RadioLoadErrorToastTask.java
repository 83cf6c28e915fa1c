/*
 * Runnable that removes dialog 3 and then shows a long toast with the unable_to_get_track_info
 * string, using the Radio89485 instance as the context.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class RadioLoadErrorToastTask implements Runnable {
    final Radio89485 radio;

    RadioLoadErrorToastTask(Radio89485 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
