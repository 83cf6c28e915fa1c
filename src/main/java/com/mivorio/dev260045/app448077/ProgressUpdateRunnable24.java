/*
 * Reads the playback position from the service and writes it to the seek bar, when there is one,
 * and to the time label. While the service is still playing, it reposts the activity's timeTicker
 * one second later, so repeated runs form a loop. Once playback stops, no further post is made.
 */
package com.mivorio.dev260045.app448077;

/**
 * Updates seekbar and playback time label every second
 */
final class ProgressUpdateRunnable24 implements Runnable {
    final Radio89528 radio;

    ProgressUpdateRunnable24(final Radio89528 radioActivity) {
        radio = radioActivity;
    }

    @Override
    public final void run() {
        // Without a service, nothing is updated and the loop is not continued.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                final int progressValue = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00, but the seek bar still receives -1.
                if (progressValue != -1) {
                    radio.seekBar.setProgress(progressValue);
                    radio.setCurrentTime(TimeFormatter.format(progressValue));
                } else {
                    radio.seekBar.setProgress(progressValue);
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // The next run is posted on the seek bar, so a paused or stopped service
                    // schedules nothing.
                    radio.seekBar.postDelayed(radio.timeTicker, 1000);
                }
            } else {
                final int progressValue = radio.audioService.getPosition();
                if (progressValue != -1) {
                    radio.setCurrentTime(TimeFormatter.format(progressValue));
                } else {
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // In this branch the post goes through currentTimeView, so that label must
                    // exist whenever there is no seek bar.
                    radio.currentTimeView.postDelayed(radio.timeTicker, 1000);
                }
            }
        }
    }
}
