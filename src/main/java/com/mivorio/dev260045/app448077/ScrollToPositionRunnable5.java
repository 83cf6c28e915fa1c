/*
 * Scrolls the given ScrollView to the vertical offset stored in the activity's trackInfoScrollY,
 * with x fixed at 0. A stored 0 scrolls back to the top.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

/**
 * Runnable to restore scroll position
 */
final class ScrollToPositionRunnable5 implements Runnable {
    final Radio89526 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable5(final Radio89526 radioActivity, final ScrollView scroller) {
        radio = radioActivity;
        scrollView = scroller;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
