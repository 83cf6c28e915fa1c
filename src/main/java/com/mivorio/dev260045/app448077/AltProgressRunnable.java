package com.mivorio.dev260045.app448077;

/**
 * Updates the position and time text, and reposts radio.timeTicker every second while playing.
 */
final class AltProgressRunnable implements Runnable {
	
	final Radio89536 radio;
	
	AltProgressRunnable(Radio89536 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		// Without a playback service, nothing updates and nothing is reposted.
		if(radio.audioService != null) {
			if(radio.seekBar != null) {
				//We are using a seekbar
				int p = radio.audioService.getPosition();
				// A position of -1 shows 0:00 instead of a formatted time.
				if(p != -1) {
					radio.seekBar.setProgress(p);
					radio.setTimeText(TimeFormatter.format(p));
				} else {
					radio.seekBar.setProgress(p);
					radio.setTimeText("0:00");
				}
				if(radio.audioService.isPlaying()) {
					//Need to post
					radio.seekBar.postDelayed(radio.timeTicker, 1000);
				}
			} else {
				//We are using the digital time view instead
				int p = radio.audioService.getPosition();
				if(p != -1) {
					radio.setTimeText(TimeFormatter.format(p));
				} else {
					radio.setTimeText("0:00");
				}
				if(radio.audioService.isPlaying()) {
					//Need to post
					radio.currentTimeView.postDelayed(radio.timeTicker, 1000);
				}
			}
		}
	}
	
}
