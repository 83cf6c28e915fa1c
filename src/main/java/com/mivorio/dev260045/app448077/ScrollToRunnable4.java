package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

// Scrolls the view to the stored track info position
final class ScrollToRunnable4 implements Runnable
{
	final Radio89491 radio;
	final ScrollView svScrollView;
	
	ScrollToRunnable4(Radio89491 radio, ScrollView sv)
	{
		this.radio = radio;
		this.svScrollView = sv;
	}

	public final void run() 
	{
		// Only the vertical position is restored; x is always reset to 0.
		svScrollView.scrollTo(0, radio.trackInfoScrollY);
	}
	
};
