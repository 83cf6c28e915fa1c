package com.mivorio.dev260045.app448077;

/**
 * Shows the position of the playing track of Radio89462 on the seek bar and the time view, once a
 * second while it plays.
 */
final class TimeTickerRunnable89462 implements Runnable {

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
                radio.seekBar.postDelayed(radio.timeTicker, 1000L);
            }
            else if (radio.currentTimeView != null) {
                radio.currentTimeView.postDelayed(radio.timeTicker, 1000L);
            }
        }
    }

    final Radio89462 radio;

    TimeTickerRunnable89462(Radio89462 radio) {
        super();
        this.radio = radio;
    }
}
