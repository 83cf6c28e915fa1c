/*
 * Scrolls the given view vertically to the activity's saved trackInfoScrollY with the horizontal
 * offset at zero; the value is read when run.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    ScrollToPositionTask(Radio89522 activity, ScrollView view) {
        radio = activity;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio89522 radio;
    final ScrollView view;
}
