/*
 * Toggles the radio's current-time view on each run, showing it when blinkVisible is true and
 * hiding it otherwise, then flips blinkVisible for the next run.
 */
package com.mivorio.dev260045.app448077;

import android.view.View;

 class BlinkRunnable4 implements Runnable {

  BlinkRunnable4(Radio89444 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    if (radio.currentTimeView != null) {
      if (radio.blinkVisible) {
        radio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        radio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      // The flag is flipped after use, so a view shown now is hidden next time.
      radio.blinkVisible = !radio.blinkVisible ? true : false;
    }
  }

  private final Radio89444 radio;
}
