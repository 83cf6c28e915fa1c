/*
 * Closes dialog 3 of Radio89529 and shows a long toast saying the track info could not be had.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

/**
 * Shows a toast when fetching track info fails
 */
final class NoTrackRunnable implements Runnable {
    final Radio89529 radio;

    NoTrackRunnable(final Radio89529 radioActivity) {
        radio = radioActivity;
    }


    @Override
    public final void run() {
        // Removing the dialog, rather than dismissing it, makes the activity build it anew when it
        // is next shown.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
