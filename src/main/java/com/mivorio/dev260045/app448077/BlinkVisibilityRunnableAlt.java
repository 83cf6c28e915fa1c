package com.mivorio.dev260045.app448077;

import android.view.View;

final class BlinkVisibilityRunnableAlt implements Runnable {
    final Radio89441 radio;
    
    BlinkVisibilityRunnableAlt(Radio89441 radio) {
        this.radio = radio;
    }

    /**
     * The time view is shown when busy is set and hidden otherwise, then busy flips, so successive
     * runs alternate. With no view, busy stays as it is.
     */
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.busy) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.radio.busy = !this.radio.busy;
        }
    }
}
