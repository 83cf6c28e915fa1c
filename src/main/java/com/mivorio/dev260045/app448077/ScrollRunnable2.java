/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY, always at horizontal
 * offset 0.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio89447 radio;
    final ScrollView scrollView;

    ScrollRunnable2(Radio89447 radio, ScrollView scrollView) {
        super();
        this.radio = radio;
        this.scrollView = scrollView;
    }
}
