package com.mivorio.dev260045.app448077;

import android.view.View;

/**
 * Each run switches currentTimeView between visible and invisible, using blinkVisible as the phase.
 */
final class AltBlinkRunnable implements Runnable {
	
	final Radio89536 radio;
	
	AltBlinkRunnable(Radio89536 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		if(radio.currentTimeView != null) {
			if(radio.blinkVisible) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
	
}
