package com.mivorio.dev260045.app448077;

import android.view.View;

/**
 * Toggles the visibility of the current time view on each run so that it
 * blinks.
 * 
 */
final class VisibilityBlinker2 implements Runnable {

	final Radio89435 radio;

	VisibilityBlinker2(Radio89435 radio) {
		this.radio = radio;
	}

	/**
	 * Each run flips blinkVisible, so repeated posts alternate visible and invisible. Without a
	 * time view the flag stays unchanged.
	 */
	public final void run() {

		if (radio.timeCurrentView != null) {
			if (radio.blinkVisible) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}

}
