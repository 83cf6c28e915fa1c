package com.mivorio.dev260045.app448077;

final class BlinkRunnableAlt2 implements Runnable {
   final Radio89522 radio;

   BlinkRunnableAlt2(Radio89522 radio) {
      this.radio = radio;
   }

   // Shows or hides the time view on each run so that it blinks.
   public final void run() {
      // Each run flips wasPlaying, alternating VISIBLE (0) and INVISIBLE (4); INVISIBLE keeps the
      // layout space. A null view stops the toggling.
      if (this.radio.currentTimeView != null) {
         if (this.radio.wasPlaying) {
            this.radio.currentTimeView.setVisibility(0);
         } else {
            this.radio.currentTimeView.setVisibility(4);
         }

         boolean toggled = !this.radio.wasPlaying;
         this.radio.wasPlaying = toggled;
      }
   }
}
