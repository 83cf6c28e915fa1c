package com.mivorio.dev260045.app448077;

import android.view.View;

/**
 * Each run toggles timeCurrentView between visible and invisible and flips blinkVisible, the blink state. INVISIBLE
 * keeps the view's space, so the layout does not jump.
 */
final class BlinkRunnable8 implements Runnable {
    final Radio89473 radio;

    BlinkRunnable8(Radio89473 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // While the view is null, the flag does not change either.
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            boolean next;
            if (!this.radio.blinkVisible) {
                next = true;
            } else {
                next = false;
            }
            this.radio.blinkVisible = next;
        }
    }
}
