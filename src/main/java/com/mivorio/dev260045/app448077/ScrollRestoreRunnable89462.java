package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

/**
 * Puts the track info dialog of Radio89462 back at its saved scroll offset.
 */
final class ScrollRestoreRunnable89462 implements Runnable {

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio89462 radio;
    final ScrollView scrollView;

    ScrollRestoreRunnable89462(Radio89462 radio, ScrollView scrollView) {
        super();
        this.radio = radio;
        this.scrollView = scrollView;
    }
}
