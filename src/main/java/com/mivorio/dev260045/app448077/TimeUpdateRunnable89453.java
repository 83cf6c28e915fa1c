package com.mivorio.dev260045.app448077;

/**
 * Shows the position of the playing track of Radio89453 on the seek bar and the time view, once a
 * second while it plays.
 */
final class TimeUpdateRunnable89453 implements Runnable {

    @Override
    public final void run() {
        if (radio.audioService == null) {
            return;
        }
        int position = radio.audioService.getPosition();
        if (radio.seekBar != null) {
            // -1 means no position. The text falls back to "0:00", while the bar still receives
            // -1.
            radio.seekBar.setProgress(position);
        }
        if (position != -1) {
            radio.setTimeText(TimeFormatter.format(position));
        }
        else {
            radio.setTimeText("0:00");
        }
        // Posting only while playing ends the loop on pause or stop, so something must post
        // again to restart it.
        if (radio.audioService.isPlaying()) {
            if (radio.seekBar != null) {
                radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
            }
            else if (radio.timeCurrentView != null) {
                radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
            }
        }
    }

    final Radio89453 radio;

    TimeUpdateRunnable89453(Radio89453 radio) {
        super();
        this.radio = radio;
    }
}
