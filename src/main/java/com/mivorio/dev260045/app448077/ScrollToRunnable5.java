/*
 * Scrolls the given ScrollView to trackInfoScrollY, read when run rather than when built, with x
 * fixed at 0.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class ScrollToRunnable5 implements Runnable
{
	final Radio89501 radio;
	final ScrollView view;

	ScrollToRunnable5(Radio89501 radio, ScrollView scrollView)
	{
		this.radio = radio;
		view = scrollView;
	}

	@Override
	public final void run()
	{
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
