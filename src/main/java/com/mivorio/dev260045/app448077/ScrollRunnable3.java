/*
 * Scrolls the given ScrollView vertically to trackInfoScrollY of Radio89483, with x fixed at 0.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {
	final Radio89483 radio;
	final ScrollView scrollView;
	
	ScrollRunnable3(Radio89483 activity, ScrollView view) {
		radio = activity;
		scrollView = view;
	}
	
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
