package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class ScrollToBottomRunnable89533 implements Runnable
{
	final Radio89533 radio;
	final ScrollView scrollView;
	
	ScrollToBottomRunnable89533(Radio89533 radio, ScrollView scrollView)
	{
		this.radio=radio;
		this.scrollView=scrollView;
	}
	
	@Override
	public final void run()
	{
		// Scrolls to the stored trackInfoScrollY offset, with x kept at 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
