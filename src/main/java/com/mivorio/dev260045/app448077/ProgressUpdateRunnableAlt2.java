/*
 * Refreshes the Radio89459 seek bar and elapsed-time text from the audio service's position once.
 * It then posts radio.updateTimeRunnable again after 1000 ms while the service reports playing.
 * Text is formatted by Radio89459.formatTime.
 */
package com.mivorio.dev260045.app448077;

final class ProgressUpdateRunnableAlt2 implements Runnable {

   final Radio89459 radio;

   ProgressUpdateRunnableAlt2( Radio89459 radio )
   {
      this.radio = radio;
   }

   @Override
   public final void run()
   {
      // A missing service ends the run without a repost.
      if ( radio.audioService == null )
         return;
      if ( radio.seekBar != null )
      {
         int position = radio.audioService.getPosition();
         // A position of -1 shows 0:00 as text, while the seek bar still gets the raw -1.
         if ( position != -1 )
         {
            radio.seekBar.setProgress( position );
            radio.setTimeText( Radio89459.formatTime( position ) );
         }
         else
         {
            radio.seekBar.setProgress( position );
            radio.setTimeText( "0:00" );
         }
         // The delay is 1000 ms, so the text changes about once a second during playback and stops
         // changing when playback stops.
         if ( radio.audioService.isPlaying() )
            radio.seekBar.postDelayed( radio.updateTimeRunnable, 1000L );
      }
      else
      {
         Radio89459.isProgressEnabled();
         int position = radio.audioService.getPosition();
         if ( position != -1 )
            radio.setTimeText( Radio89459.formatTime( position ) );
         else
            radio.setTimeText( "0:00" );
         // Without a seek bar the repost is made through currentTimeView instead.
         if ( radio.audioService.isPlaying() )
            radio.currentTimeView.postDelayed( radio.updateTimeRunnable, 1000L );
      }
   }
}
