/*
 * Periodic progress update for Radio89447. It reads the service position, formats it with
 * Radio89447.formatTime, and updates the seek bar when present plus the time text. It then reposts
 * positionUpdater every 1000 ms for as long as the service reports playing.
 */
package com.mivorio.dev260045.app448077;

final class ProgressUpdateRunnable5 implements Runnable {

    @Override
    public final void run() {
        // An unbound service ends the update without rescheduling.
        if (radio.audioService == null) {
            return;
        }
        if (radio.seekBar != null) {
            // Update bar
            int position = radio.audioService.getPosition();
            // A position of -1 shows as "0:00". Other positions are formatted, for example by
            // formatTime.
            if (position != -1) {
                radio.seekBar.setProgress(position);
                radio.setTimeText(Radio89447.formatTime(position));
            }
            else {
                radio.seekBar.setProgress(position);
                radio.setTimeText("0:00");
            }
            // Rescheduling depends on isPlaying, so pausing or stopping ends the loop after this
            // tick.
            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            }
        }
        else {
            Radio89447.showsElapsedTime();
            int position = radio.audioService.getPosition();
            if (position != -1) {
                radio.setTimeText(Radio89447.formatTime(position));
            }
            else {
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying()) {
                // When there is no seek bar, the next tick is posted on timeCurrentView, which
                // must then be non-null.
                radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }

    final Radio89447 radio;

    ProgressUpdateRunnable5(Radio89447 radio) {
        super();
        this.radio = radio;
    }
}
