package com.mivorio.dev260045.app448077;

import android.view.View;

/**
 * Toggles the visibility of the current time view on each run so that it
 * blinks.
 * 
 */
final class VisibilityBlinker implements Runnable {

	final Radio89432 radio;

	VisibilityBlinker(Radio89432 radio) {
		this.radio = radio;
	}

	/**
	 * Each run flips blinkVisible, so repeated posts alternate visible and invisible. Without a
	 * time view the flag stays unchanged.
	 */
	public final void run() {

		if (radio.currentTimeView != null) {
			if (radio.blinkVisible) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}

}
