/*
 * Refreshes Radio89497's elapsed-time text, and the seek bar when there is one, from the service
 * position. It reposts itself every 1000 ms only while the service is playing, so the updates stop
 * once playback is no longer playing.
 */
package com.mivorio.dev260045.app448077;

final class ProgressUpdateRunnable10 implements Runnable {
		final Radio89497 radio;

		ProgressUpdateRunnable10(final Radio89497 radio) {
			this.radio = radio;
		}

		@Override
		public final void run() {
			if (radio.audioService == null) {
				return;
			}

			if (radio.seekBar != null) {
				final int position = radio.audioService.getPosition();

				// A position of -1 is shown as 0:00, but the seek bar still receives -1 as its
				// progress.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
				}
			} else {
				// Without a seek bar the repost goes through timeCurrentView, so that view must be
				// non-null whenever the service is playing.
				final int position = radio.audioService.getPosition();

				if (position != -1) {
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.setTimeText("0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
				}
			}
		}
	}
