/*
 * Scrolls the given ScrollView to the vertical offset stored in trackInfoScrollY, keeping the
 * horizontal offset at 0.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class ScrollToPositionRunnable89432 implements Runnable {

	final Radio89432 radio;
	final ScrollView view;

	ScrollToPositionRunnable89432(Radio89432 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	public final void run() {

		
		view.scrollTo(0, radio.trackInfoScrollY);
	}

}
