/*
 * Updates the position display from the audio service and, while playback continues, posts the
 * radio's positionUpdater again one second later.
 */
package com.mivorio.dev260045.app448077;

 class ProgressUpdateRunnable4 implements Runnable {

  ProgressUpdateRunnable4(Radio89444 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    if (radio.audioService != null) {
      if (radio.seekBar != null) {
        int pos = radio.audioService.getPosition();
        // A position of -1 shows 0:00 as text, while the seek bar still receives -1.
        if (pos != -1) {
          radio.seekBar.setProgress(pos);
          radio.setTimeText(TimeFormatter.format(pos));
        } else {
          radio.seekBar.setProgress(pos);
          radio.setTimeText("0:00");
        }
        if (radio.audioService.isPlaying()) {
          // Once playback stops no repost happens, so updates end until positionUpdater is posted
          // again elsewhere.
          radio.seekBar.postDelayed(radio.positionUpdater, 1000);
        }
      } else {
        // Without a seek bar only the time text changes, and the delayed post goes through
        // currentTimeView instead.
        int pos = radio.audioService.getPosition();
        if (pos != -1) {
          radio.setTimeText(TimeFormatter.format(pos));
        } else {
          radio.setTimeText("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
        }
      }
    }
  }

  private final Radio89444 radio;
}
