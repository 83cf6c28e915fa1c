/*
 * Periodic task that copies the player's position into the seek bar and elapsed-time label of a
 * Radio89438 screen and, while playback continues, posts updateTimeRunnable again one second
 * later.
 */
package com.mivorio.dev260045.app448077;

final class ProgressUpdateRunnable3 implements Runnable {
    final Radio89438 radio;
    
    ProgressUpdateRunnable3(Radio89438 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                final int position = this.radio.audioService.getPosition();

                // A position of -1 is shown as 0:00, while the seek bar is given -1 as it is.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    // Once the player stops, no repost is made, and updates end until something
                    // posts updateTimeRunnable again.
                    this.radio.seekBar.postDelayed(this.radio.updateTimeRunnable, 1000);
                }
            } else {
                final int position = this.radio.audioService.getPosition();

                if (position != -1) {
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.setTimeText("0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    // Without a seek bar, timeCurrentView carries the one-second repost.
                    this.radio.timeCurrentView.postDelayed(this.radio.updateTimeRunnable, 1000);
                }
            }
        }
    }
}
