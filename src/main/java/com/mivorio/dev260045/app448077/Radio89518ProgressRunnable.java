/*
 * Copies the playback service's position to the seek bar and current-time text, then reposts
 * radio.positionUpdater one second later while playback continues.
 */
package com.mivorio.dev260045.app448077;

final class Radio89518ProgressRunnable implements Runnable {
    private final Radio89518 radio;

    Radio89518ProgressRunnable(Radio89518 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // Returning here also ends the one-second chain until something posts the runnable again.
        if (radio.audioService == null)
            return;

        if (radio.seekBar != null) {
            int position = radio.audioService.getPosition();

            // A position of -1 still goes to the seek bar as its progress, but the text shows
            // 0:00.
            if (-1 != position) {
                radio.seekBar.setProgress(position);
                radio.setCurrentTime(radio.formatTime(position));
            } else {
                radio.seekBar.setProgress(position);
                radio.setCurrentTime("0:00");
            }

            if (radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.positionUpdater, 1000);
        } else {
            int position = radio.audioService.getPosition();
            if (-1 != position) {
                radio.setCurrentTime(radio.formatTime(position));
            } else {
                radio.setCurrentTime("0:00");
            }

            // Without a seek bar the repost goes through currentTimeView, so that view must be
            // non-null here.
            if (radio.audioService.isPlaying())
                radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
        }
    }
}
