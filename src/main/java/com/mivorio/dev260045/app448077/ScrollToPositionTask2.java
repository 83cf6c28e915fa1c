/*
 * Scrolls the view to the Radio89524 activity's trackInfoScrollY, read at run time, keeping the
 * horizontal offset at zero.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
    ScrollToPositionTask2(Radio89524 activity, ScrollView view) {
        radio = activity;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio89524 radio;
    final ScrollView view;
}
