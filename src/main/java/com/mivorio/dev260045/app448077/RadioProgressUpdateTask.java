/*
 * Shows the service's playback position and reposts radio.updateTimeRunnable every 1000 ms while
 * the service reports playing. With a seek bar, both the bar progress and the time text are
 * updated; without one only the time text is. Nothing happens while audioService is null.
 */
package com.mivorio.dev260045.app448077;

final class RadioProgressUpdateTask implements Runnable {
    final Radio89488 radio;

    RadioProgressUpdateTask(Radio89488 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 shows "0:00", while the seek bar is still given -1 unchanged.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    String timeText = TimeFormatter.format(position);
                    radio.setTimeText(timeText);
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // postDelayed takes milliseconds, so the next update comes after about one
                    // second; once playback stops no further post is made.
                    radio.seekBar.postDelayed(radio.updateTimeRunnable, 1000);
                }
            } else {
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    String timeText = TimeFormatter.format(position);
                    radio.setTimeText(timeText);
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Without a seek bar the repost goes through currentTimeView, which must be
                    // non-null on this path.
                    radio.currentTimeView.postDelayed(radio.updateTimeRunnable, 1000);
                }
            }
        }
    }
}
