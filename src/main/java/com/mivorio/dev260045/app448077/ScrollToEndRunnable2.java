/*
 * Scrolls the given ScrollView to the vertical offset held in Radio89494.trackInfoScrollY, with
 * the horizontal offset fixed at 0.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class ScrollToEndRunnable2 implements Runnable {
		final Radio89494 radio;
		final ScrollView view;

		ScrollToEndRunnable2(final Radio89494 radio, final ScrollView view) {
			this.radio = radio;
			this.view = view;
		}

		@Override
		public final void run() {
			view.scrollTo(0, radio.trackInfoScrollY);
		}
	}
