package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

/**
 * Puts the track info dialog of Radio89450 back at its saved scroll offset.
 */
final class ScrollToEndRunnable89450 implements Runnable {

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio89450 radio;
    final ScrollView scrollView;

    ScrollToEndRunnable89450(Radio89450 radio, ScrollView scrollView) {
        super();
        this.radio = radio;
        this.scrollView = scrollView;
    }
}
