package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

// Scrolls the view to the stored track info position
final class ScrollToRunnable4 implements Runnable
{
	final Radio89491 radio;
	final ScrollView scrollView;
	
	ScrollToRunnable4(Radio89491 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public final void run() 
	{
		// Only the vertical position is restored; x is always reset to 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
	
};
