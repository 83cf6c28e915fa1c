package com.mivorio.dev260045.app448077;

import android.view.View;

final class BlinkVisibilityRunnableAlt implements Runnable {
    final Radio89441 radio;
    
    BlinkVisibilityRunnableAlt(Radio89441 radio) {
        this.radio = radio;
    }

    /**
     * The time view is shown when blinkVisible is set and hidden otherwise, then blinkVisible flips, so successive
     * runs alternate. With no view, blinkVisible stays as it is.
     */
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.blinkVisible) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
