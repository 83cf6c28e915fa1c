/*
 * Scrolls the given ScrollView vertically to the Radio89520 trackInfoScrollY offset, always at
 * horizontal position 0.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
   final Radio89520 radio;
   final ScrollView view;

   ScrollToPositionRunnable4(Radio89520 radio, ScrollView view) {
      this.radio = radio;
      this.view = view;
   }

   public final void run() {
      this.view.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
