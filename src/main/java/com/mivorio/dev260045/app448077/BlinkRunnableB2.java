package com.mivorio.dev260045.app448077;

import android.view.View;

final class BlinkRunnableB2 implements Runnable {
	final Radio89485 radio;
	
	BlinkRunnableB2(Radio89485 activity) {
		radio = activity;
	}
	
	// Alternates the elapsed-time view between visible and invisible on each run.
	public final void run() {
		// Before the view exists nothing happens, so the flag only flips while the view is there.
		if(radio.timeCurrentView != null) {
			if(radio.blinkVisible) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = ! radio.blinkVisible;
		}
	}
}
