/*
 * Updates the elapsed-time display once from the audio service. While playback continues, it posts
 * radio.timeUpdater to run again 1000 ms later. With a seek bar it sets the bar and the text;
 * without one it sets only the text.
 */
package com.mivorio.dev260045.app448077;

final class ProgressUpdateRunnable6 implements Runnable {

   final Radio89456 radio;

   ProgressUpdateRunnable6( Radio89456 radio )
   {
      this.radio = radio;
   }

   @Override
   public final void run()
   {
      // Without a service there is no position to show, and no repost is made.
      if ( radio.audioService == null )
         return;
      if ( radio.seekBar != null )
      {
         int position = radio.audioService.getPosition();
         // A position of -1 shows 0:00 as text, but -1 is still passed to the seek bar.
         if ( position != -1 )
         {
            radio.seekBar.setProgress( position );
            radio.setTimeText( TimeFormatter.format( position ) );
         }
         else
         {
            radio.seekBar.setProgress( position );
            radio.setTimeText( "0:00" );
         }
         // Once playback is no longer playing, no repost is made, so the cycle stops until
         // something posts timeUpdater again.
         if ( radio.audioService.isPlaying() )
            radio.seekBar.postDelayed( radio.timeUpdater, 1000L );
      }
      else
      {
         int position = radio.audioService.getPosition();
         if ( position != -1 )
            radio.setTimeText( TimeFormatter.format( position ) );
         else
            radio.setTimeText( "0:00" );
         if ( radio.audioService.isPlaying() )
            radio.currentTimeView.postDelayed( radio.timeUpdater, 1000L );
      }
   }
}
