/*
 * Scrolls the given ScrollView to trackInfoScrollY on Radio89473. The value is read when run
 * executes, not when the object is built.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class ScrollToRunnableB implements Runnable {
    final ScrollView view;
    final Radio89473 radio;

    ScrollToRunnableB(Radio89473 radio, ScrollView scrollView) {
        this.radio = radio;
        this.view = scrollView;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
