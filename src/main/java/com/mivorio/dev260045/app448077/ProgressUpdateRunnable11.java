/*
 * Copies the audio service's position into the Radio89520 seek bar and time text, then posts
 * radio.timeUpdater one second later while the service is playing. Once playback stops, no further
 * post is made. Nothing happens while audioService is null.
 */
package com.mivorio.dev260045.app448077;

final class ProgressUpdateRunnable11 implements Runnable {
   final Radio89520 radio;

   ProgressUpdateRunnable11(Radio89520 radio) {
      this.radio = radio;
   }

   // Updates the position display and reschedules itself every second while playing.
   public final void run() {
      if (this.radio.audioService != null) {
         if (this.radio.seekBar != null) {
            int position = this.radio.audioService.getPosition();
            // A position of -1 is passed to the seek bar unchanged, and the text reads 0:00.
            if (position != -1) {
               this.radio.seekBar.setProgress(position);
               this.radio.setTimeText(TimeFormatter.format(position));
            } else {
               this.radio.seekBar.setProgress(position);
               this.radio.setTimeText("0:00");
            }

            if (this.radio.audioService.isPlaying()) {
               this.radio.seekBar.postDelayed(this.radio.timeUpdater, 1000L);
            }
         } else {
            // With no seek bar, showsPosition runs first, then only the text is updated, and the
            // next run is posted through currentTimeView.
            this.radio.showsPosition();
            int position = this.radio.audioService.getPosition();
            if (position != -1) {
               this.radio.setTimeText(TimeFormatter.format(position));
            } else {
               this.radio.setTimeText("0:00");
            }

            if (this.radio.audioService.isPlaying()) {
               this.radio.currentTimeView.postDelayed(this.radio.timeUpdater, 1000L);
            }
         }
      }
   }
}
