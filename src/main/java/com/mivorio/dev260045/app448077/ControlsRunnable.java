/*
 * Each run sets the time view's visibility from blinkVisible and then flips the flag, so
 * successive runs alternate between shown and hidden.
 */
package com.mivorio.dev260045.app448077;

import android.view.View;

/**
 * Toggles the current time label to make it blink
 */
final class ControlsRunnable implements Runnable {
    final Radio89529 radio;

    ControlsRunnable(final Radio89529 radioActivity) {
        radio = radioActivity;
    }

    @Override
    public final void run() {
        // With no time view the flag is not flipped either, so blinking resumes in the same phase
        // later.
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
