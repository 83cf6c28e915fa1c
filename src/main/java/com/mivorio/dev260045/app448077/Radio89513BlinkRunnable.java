package com.mivorio.dev260045.app448077;

import android.view.View;

/**
 * Each run flips timeCurrentView between visible and invisible, so reposting it makes the time
 * text blink.
 */
final class Radio89513BlinkRunnable implements Runnable {
    private final Radio89513 radio;

    Radio89513BlinkRunnable(Radio89513 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // With no view yet, blinkVisible keeps its value.
        if (radio.timeCurrentView == null)
            return;

        if (radio.blinkVisible) {
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
        else {
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
        }
        radio.blinkVisible = !radio.blinkVisible;
    }
}
