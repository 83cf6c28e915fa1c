/*
 * Runnable that scrolls the given ScrollView to x 0 and the y offset held in
 * radio.trackInfoScrollY when it runs, not when it was built.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class RadioScrollToPositionTask implements Runnable {
    final Radio89485 radio;
    final ScrollView view;

    RadioScrollToPositionTask(Radio89485 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
