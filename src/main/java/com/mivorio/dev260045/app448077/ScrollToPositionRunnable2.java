/*
 * Scrolls the given ScrollView vertically to the radio's saved track-info offset, reading
 * trackInfoScrollY when run, not when built.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

 class ScrollToPositionRunnable2 implements Runnable {

  ScrollToPositionRunnable2(Radio89441 radio, ScrollView view) {
    this.radio = radio;
    scrollView = view;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }

  private final Radio89441 radio;
  private final ScrollView scrollView;
}
