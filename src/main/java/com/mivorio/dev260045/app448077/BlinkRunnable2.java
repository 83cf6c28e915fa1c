package com.mivorio.dev260045.app448077;

import android.view.View;

/**
 * Each run switches timeView between visible and invisible, using blinkVisible as the phase.
 */
final class BlinkRunnable2 implements Runnable {
	
	final Radio89535 radio;
	
	BlinkRunnable2(Radio89535 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		if(radio.timeView != null) {
			if(radio.blinkVisible) {
				radio.timeView.setVisibility(View.VISIBLE);
			} else {
				radio.timeView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
	
}
