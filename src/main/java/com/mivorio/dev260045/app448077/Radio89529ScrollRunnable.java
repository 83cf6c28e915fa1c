/*
 * Scrolls the given ScrollView to x 0 and to the vertical offset in the activity's
 * trackInfoScrollY, which is read when the runnable runs rather than when it is built.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

/**
 * Runnable to restore scroll position
 */
final class Radio89529ScrollRunnable implements Runnable {
    final Radio89529 radio;
    final ScrollView scrollView;

    Radio89529ScrollRunnable(final Radio89529 radioActivity, final ScrollView scroller) {
        radio = radioActivity;
        scrollView = scroller;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
