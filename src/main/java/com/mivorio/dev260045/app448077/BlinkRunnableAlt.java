package com.mivorio.dev260045.app448077;

/**
 * Each run toggles the time view between shown and hidden.
 */
final class BlinkRunnableAlt implements Runnable {

   final Radio89459 radio;

   BlinkRunnableAlt( Radio89459 radio )
   {
      this.radio = radio;
   }

   @Override
   public final void run()
   {
      if ( radio.currentTimeView == null )
         return;
      // Visibility 0 is VISIBLE and 4 is INVISIBLE; the field flips every run, so runs alternate.
      if ( radio.isSeeking )
         radio.currentTimeView.setVisibility( 0 );
      else
         radio.currentTimeView.setVisibility( 4 );
      radio.isSeeking = !radio.isSeeking;
   }
}
