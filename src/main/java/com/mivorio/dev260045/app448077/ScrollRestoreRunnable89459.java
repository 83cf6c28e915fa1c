package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

/**
 * Puts the track info dialog of Radio89459 back at its saved scroll offset.
 */
final class ScrollRestoreRunnable89459 implements Runnable {

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio89459 radio;
    final ScrollView scrollView;

    ScrollRestoreRunnable89459(Radio89459 radio, ScrollView scrollView) {
        super();
        this.radio = radio;
        this.scrollView = scrollView;
    }
}
