package com.mivorio.dev260045.app448077;

import android.view.View;

final class BlinkVisibilityRunnableAlt implements Runnable {
    final Radio89441 radio;
    
    BlinkVisibilityRunnableAlt(Radio89441 radio) {
        this.radio = radio;
    }

    /**
     * The time view is shown when blinkOn is set and hidden otherwise, then blinkOn flips, so successive
     * runs alternate. With no view, blinkOn stays as it is.
     */
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.blinkOn) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.radio.blinkOn = !this.radio.blinkOn;
        }
    }
}
