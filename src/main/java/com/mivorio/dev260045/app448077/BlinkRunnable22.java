package com.mivorio.dev260045.app448077;

import android.view.View;

/**
 * Each run flips blinkVisible and shows or hides the time view to match, so repeated runs make it
 * blink.
 */
final class BlinkRunnable22 implements Runnable {

    @Override
    public final void run() {
        // With no time view the flag is not flipped either.
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

    final Radio89450 radio;

    BlinkRunnable22(Radio89450 radio) {
        super();
        this.radio = radio;
    }
}
