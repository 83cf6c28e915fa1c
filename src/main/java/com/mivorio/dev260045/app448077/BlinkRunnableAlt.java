/*
 * Makes the Radio89459 current-time view blink by setting its visibility from blinkVisible on each
 * run.
 */
package com.mivorio.dev260045.app448077;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {

   final Radio89459 radio;

   BlinkRunnableAlt( Radio89459 radio )
   {
      this.radio = radio;
   }

   @Override
   public final void run()
   {
      // A null view makes the run return before the flip, so blinkVisible keeps its phase for a
      // later run.
      if ( radio.currentTimeView == null )
         return;
      // The field flips every run, so runs alternate.
      if ( radio.blinkVisible )
         radio.currentTimeView.setVisibility( View.VISIBLE );
      else
         radio.currentTimeView.setVisibility( View.INVISIBLE );
      radio.blinkVisible = !radio.blinkVisible;
   }
}
