package com.mivorio.dev260045.app448077;

import android.view.View;

final class BlinkRunnable9 implements Runnable {
	final Radio89483 radio;
	
	BlinkRunnable9(Radio89483 activity) {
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
