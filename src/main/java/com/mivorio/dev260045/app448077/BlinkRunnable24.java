/*
 * Flips the current-time label between visible and hidden on each run, applying the state held in
 * the activity's blinkVisible and then inverting that flag.
 */
package com.mivorio.dev260045.app448077;

import android.view.View;

/**
 * Toggles the current time label to make it blink
 */
final class BlinkRunnable24 implements Runnable {
    final Radio89528 radio;

    BlinkRunnable24(final Radio89528 radioActivity) {
        radio = radioActivity;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Inverting after applying means that if blinkVisible starts true, the first run shows
            // the label and the next one hides it.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
