/*
 * Scrolls the given ScrollView back to the saved vertical offset radio.trackInfoScrollY, with
 * horizontal position 0.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class Radio89518ScrollRunnable implements Runnable {
    private final Radio89518 radio;
    private final ScrollView scrollView;

    Radio89518ScrollRunnable(Radio89518 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
