/*
 * Periodic task that copies the player's position into the seek bar and elapsed-time label of a
 * Radio89441 screen and, while playback continues, posts positionUpdater again one second later.
 */
package com.mivorio.dev260045.app448077;

final class ProgressUpdateRunnableAlt implements Runnable {
    final Radio89441 radio;
    
    ProgressUpdateRunnableAlt(Radio89441 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                final int position = this.radio.audioService.getPosition();

                // A position of -1 is shown as 0:00, while the seek bar is given -1 as it is.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeElapsed(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeElapsed("0:00");
                }

                // Once the player stops, no repost is made, and updates end until something posts
                // positionUpdater again.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                }
            } else {
                final int position = this.radio.audioService.getPosition();

                if (position != -1) {
                    this.radio.setTimeElapsed(TimeFormatter.format(position));
                } else {
                    this.radio.setTimeElapsed("0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    // Without a seek bar, currentTimeView carries the one-second repost.
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
                }
            }
        }
    }
}
