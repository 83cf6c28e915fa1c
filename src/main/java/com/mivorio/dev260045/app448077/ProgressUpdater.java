package com.mivorio.dev260045.app448077;

/**
 * Continuously keeps the audio playback time and the progress bar updated.
 * 
 */
final class ProgressUpdater implements Runnable {

	final Radio89432 radio;

	ProgressUpdater(Radio89432 radio) {
		this.radio = radio;
	}

	/**
	 * Reposts itself every 1000 ms only while the service reports playing. Pausing or stopping
	 * ends the loop, and it must be posted again to restart.
	 */
	public final void run() {

		// Nothing to update without the playback service.
		if (radio.audioService == null) { 
			return;
		}
		
		// Without a seek bar, refresh the time text only.
		if (radio.seekBar == null) {
			
			int position = radio.audioService.getPosition();
			// A position of -1 is shown as 0:00 and not formatted.
			if (position != -1) {
				radio.setTimeText(TimeFormatter.format(position));
			} else {
				radio.setTimeText("0:00");
			}
			if (radio.audioService.isPlaying()) {
				
				// Posted on the time view because there is no seek bar to post on.
				radio.currentTimeView.postDelayed(radio.timeUpdater, 1000);
			}
			return;
		}

		// Update the progress bar
		int position = radio.audioService.getPosition();
		
		if (position != -1) {
			radio.seekBar.setProgress(position);
			radio.setTimeText(TimeFormatter.format(position));
		}  else {
			radio.seekBar.setProgress(position);
			radio.setTimeText("0:00");
		}
		if (radio.audioService.isPlaying()) {
			
			// Schedule the task to run again in a second
			radio.seekBar.postDelayed(radio.timeUpdater, 1000);
		}
		
	}
}
