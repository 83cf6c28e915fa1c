package com.mivorio.dev260045.app448077;

import android.view.View;

/**
 * Each run flips blinkVisible and shows or hides the time view of Radio89453 to match, so repeated runs
 * make it blink while playback is paused.
 */
final class TimeBlinkRunnable89453 implements Runnable {

    @Override
    public final void run() {
        // With no time view the flag is not flipped either.
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

    final Radio89453 radio;

    TimeBlinkRunnable89453(Radio89453 radio) {
        super();
        this.radio = radio;
    }
}
