package com.mivorio.dev260045.app448077;

import android.view.View;

final class BlinkRunnableAlt2 implements Runnable {
   final Radio89522 radio;

   BlinkRunnableAlt2(Radio89522 radio) {
      this.radio = radio;
   }

   // Shows or hides the time view on each run so that it blinks.
   public final void run() {
      // Each run flips blinkVisible, alternating VISIBLE and INVISIBLE; INVISIBLE keeps the
      // layout space. A null view stops the toggling.
      if (this.radio.currentTimeView != null) {
         if (this.radio.blinkVisible) {
            this.radio.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.radio.currentTimeView.setVisibility(View.INVISIBLE);
         }

         this.radio.blinkVisible = !this.radio.blinkVisible;
      }
   }
}
