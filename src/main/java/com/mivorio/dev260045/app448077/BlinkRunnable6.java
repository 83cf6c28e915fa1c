/*
 * Toggles the Radio89456 current-time view on each run, showing the state that blinkVisible holds
 * and then flipping it.
 */
package com.mivorio.dev260045.app448077;

import android.view.View;

final class BlinkRunnable6 implements Runnable {

   final Radio89456 radio;

   BlinkRunnable6( Radio89456 radio )
   {
      this.radio = radio;
   }

   @Override
   public final void run()
   {
      if ( radio.currentTimeView == null )
         return;
      // The view's visibility is set from blinkVisible before the flip.
      if ( radio.blinkVisible )
         radio.currentTimeView.setVisibility( View.VISIBLE );
      else
         radio.currentTimeView.setVisibility( View.INVISIBLE );
      radio.blinkVisible = !radio.blinkVisible;
   }
}
