package com.mivorio.dev260045.app448077;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable {
    final Radio89438 radio;
    
    BlinkVisibilityRunnable(Radio89438 radio) {
        this.radio = radio;
    }

    /**
     * The time view is shown when blinkVisible is set and hidden otherwise, then the flag flips, so
     * successive runs alternate. With no view, the flag stays as it is.
     */
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
