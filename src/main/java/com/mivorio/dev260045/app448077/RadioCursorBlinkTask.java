package com.mivorio.dev260045.app448077;

import android.view.View;

final class RadioCursorBlinkTask implements Runnable {
    final Radio89488 radio;

    RadioCursorBlinkTask(Radio89488 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips blinkVisible, so successive runs alternate visible and invisible; a
        // null view skips the flip.
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
