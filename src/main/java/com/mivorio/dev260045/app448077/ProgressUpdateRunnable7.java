/*
 * Shows the playback position once, then reposts itself every 1000 ms while the service reports
 * playing. The loop ends on its own once playback stops or pauses. With a seek bar, both the bar
 * and the time text are updated. Without one, only the text changes, and timeCurrentView does the
 * reposting.
 */
package com.mivorio.dev260045.app448077;

final class ProgressUpdateRunnable7 implements Runnable {
    final Radio89473 radio;

    ProgressUpdateRunnable7(Radio89473 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no audio service, nothing is updated and nothing is rescheduled.
        if (this.radio.audioService != null) {
            int pos;
            String timeText;
            if (this.radio.seekBar != null) {
                pos = this.radio.audioService.getPosition();
                // A position of -1 shows as 0:00, but the bar still receives -1.
                if (pos != -1) {
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setTimeText(TimeFormatter.format(pos));
                } else {
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressUpdateRunnable, 1000);
                    return;
                }
                return;
            }
            pos = this.radio.audioService.getPosition();
            if (pos != -1) {
                timeText = TimeFormatter.format(pos);
            } else {
                timeText = "0:00";
            }
            this.radio.setTimeText(timeText);
            if (this.radio.audioService.isPlaying()) {
                this.radio.timeCurrentView.postDelayed(this.radio.progressUpdateRunnable, 1000);
            }
        }
    }
}
