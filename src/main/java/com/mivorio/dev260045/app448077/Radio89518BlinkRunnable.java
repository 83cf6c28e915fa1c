package com.mivorio.dev260045.app448077;

import android.view.View;

/**
 * Each run flips currentTimeView's visibility. blinkVisible holds the blink phase and is
 * inverted every time.
 */
final class Radio89518BlinkRunnable implements Runnable {
    private final Radio89518 radio;

    Radio89518BlinkRunnable(Radio89518 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // With no view yet, blinkVisible keeps its value.
        if (radio.currentTimeView == null)
            return;

        if (radio.blinkVisible) {
            radio.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            radio.currentTimeView.setVisibility(View.INVISIBLE);
        }
        radio.blinkVisible = !radio.blinkVisible;
    }
}
