package com.mivorio.dev260045.app448077;

import android.view.View;

/**
 * Toggles the visibility of the current time view on each run.
 */
final class BlinkTask3 implements Runnable {
    final Radio89524 radio;

    BlinkTask3(Radio89524 radio89522) {
        radio = radio89522;
    }

    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            // blinkVisible holds the blink phase. It flips only when the view exists, so
            // successive runs alternate between shown and hidden.
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
