/*
 * Shows the audio service's position as elapsed time, and on the seek bar when one exists, then
 * reposts itself every 1000 ms while the service plays. It does nothing once audioService is null,
 * which also ends the repost loop.
 */
package com.mivorio.dev260045.app448077;

final class ProgressUpdateRunnable8 implements Runnable {
	final Radio89483 radio;
	
	ProgressUpdateRunnable8(Radio89483 activity) {
		radio = activity;
	}
	
	public final void run() {
		if(radio.audioService != null) {
			if(radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				
				if(position != -1) {
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					// A position of -1 shows 0:00, and the seek bar still receives -1 as its
					// progress.
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				
				if(radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
				}
			} else {
				int position = radio.audioService.getPosition();
				
				if(position != -1) {
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.setTimeText("0:00");
				}
				
				if(radio.audioService.isPlaying()) {
					// Without a seek bar the repost goes through timeCurrentView, which must then
					// be non-null.
					radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
				}
			}
		}
	}
}
