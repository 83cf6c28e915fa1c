/*
 * Scrolls the stream info ScrollView to the radio's saved offset, trackInfoScrollY, read when the
 * runnable runs rather than when it is made.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class AltScrollRunnable implements Runnable {
	
	final Radio89536 radio;
	final ScrollView svStreamInfo;
	
	AltScrollRunnable(Radio89536 radio, ScrollView svStreamInfo) {
		this.radio = radio;
		this.svStreamInfo = svStreamInfo;
	}
	
	@Override
	public final void run() {
		svStreamInfo.scrollTo(0, radio.trackInfoScrollY);
	}
	
}
