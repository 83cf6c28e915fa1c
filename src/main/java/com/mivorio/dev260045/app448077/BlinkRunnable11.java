package com.mivorio.dev260045.app448077;

import android.view.View;

/**
 * Each run flips timeCurrentView between visible and invisible, using blinkVisible as the
 * toggle; it does not repost itself.
 */
final class BlinkRunnable11 implements Runnable {
		final Radio89497 radio;

		BlinkRunnable11(final Radio89497 radio) {
			this.radio = radio;
		}

		@Override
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
