/*
 * Copies the playback service's position to the seek bar and time text, then reposts
 * radio.positionUpdater one second later while playback continues, so the display updates once per
 * second.
 */
package com.mivorio.dev260045.app448077;

final class Radio89513ProgressRunnable implements Runnable {
    private final Radio89513 radio;

    Radio89513ProgressRunnable(Radio89513 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // Returning here also ends the one-second chain until something posts the runnable again.
        if (radio.audioService == null)
            return;

        if (radio.seekBar != null) {
            int pos = radio.audioService.getPosition();
            // A position of -1 still goes to the seek bar as its progress, but the text shows
            // 0:00.
            if (-1 != pos) {
                radio.seekBar.setProgress(pos);
                radio.setTimeText(TimeFormatter.format(pos));
            }
            else {
                radio.seekBar.setProgress(pos);
                radio.setTimeText("0:00");
            }

            // Once the service stops playing, no repost happens and updates stop.
            if (radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.positionUpdater, 1000);
            return;
        }

        // Without a seek bar, rescheduling goes through timeCurrentView, which must then be
        // non-null.
        int pos = radio.audioService.getPosition();
        if (-1 != pos) {
            radio.setTimeText(TimeFormatter.format(pos));
        }
        else {
            radio.setTimeText("0:00");
        }

        if (radio.audioService.isPlaying())
            radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
    }
}
