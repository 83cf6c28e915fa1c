/*
 * Refreshes the seek bar and current time text from the audio service's position, then reposts the
 * activity's progressUpdater after 1000 ms while playback continues, so updates repeat once a
 * second. Does nothing when no service is bound.
 */
package com.mivorio.dev260045.app448077;

final class ProgressUpdateTask implements Runnable {
    ProgressUpdateTask(Radio89524 activity) {
        radio = activity;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            // Is the seekbar shown?
            if (radio.seekBar != null) {
                // Get the current position
                int position = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00, while the seek bar still receives -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio89524.setCurrentTime(radio, Radio89524.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio89524.setCurrentTime(radio, "0:00");
                }
                // Continue updating the progress if playing
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar only the time text is updated, and the repost goes through
                // currentTimeView instead.
                Radio89524.showsCurrentTime();

                // Get the current position
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    Radio89524.setCurrentTime(radio, Radio89524.formatTime(position));
                } else {
                    Radio89524.setCurrentTime(radio, "0:00");
                }
                // Continue updating the progress if playing
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }

    final Radio89524 radio;
}
