/*
 * Scrolls the given ScrollView to Radio89497.trackInfoScrollY with x at 0; the track-info
 * runnables reset that offset to 0.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class ScrollToEndRunnable22 implements Runnable {
		final Radio89497 radio;
		final ScrollView view;

		ScrollToEndRunnable22(final Radio89497 radio, final ScrollView view) {
			this.radio = radio;
			this.view = view;
		}

		@Override
		public final void run() {
			view.scrollTo(0, radio.trackInfoScrollY);
		}
	}
