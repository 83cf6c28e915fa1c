/*
 * Scrolls the given view to x 0 and the screen's trackInfoScrollY. The offset is read when run
 * rather than when built, so later updates to it apply.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class Radio89504ScrollRunnable implements Runnable {

	private final Radio89504 radio;
	private final ScrollView scrollView;
	
	Radio89504ScrollRunnable(Radio89504 aRadio, ScrollView aScrollView) {
		radio = aRadio;
		scrollView = aScrollView;
	}
	
	@Override
	public final void run() { 
    	scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
