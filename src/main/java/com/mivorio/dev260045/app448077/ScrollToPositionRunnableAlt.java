/*
 * Scrolls the given ScrollView to the vertical offset stored in the Radio89438 screen's
 * trackInfoScrollY, with the horizontal offset held at 0.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
    final ScrollView scrollView;
    final Radio89438 radio;
    
    ScrollToPositionRunnableAlt(Radio89438 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
