package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class ScrollToBottomRunnable89532 implements Runnable
{
	final Radio89532 radio;
	final ScrollView scrollView;
	
	ScrollToBottomRunnable89532(Radio89532 radio, ScrollView scrollView)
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
