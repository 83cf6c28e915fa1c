package com.mivorio.dev260045.app448077;

/**
 * Each run toggles the time view between shown and hidden, producing a blink.
 */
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
      // Visibility 0 is VISIBLE; 4 is INVISIBLE, which keeps the view's layout space.
      if ( radio.autoPlayFlag )
         radio.currentTimeView.setVisibility( 0 );
      else
         radio.currentTimeView.setVisibility( 4 );
      radio.autoPlayFlag = !radio.autoPlayFlag;
   }
}
