/*
 * Scrolls the given ScrollView to x 0 and y radio.scrollY, reading scrollY when the runnable runs
 * rather than when it is built.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable
{
	// Property declaration.
	private final Radio89476 radio;
	private final ScrollView view;
	
	// Class constructor.
	ScrollToPositionRunnable3(final Radio89476 radio, final ScrollView view)
	{
		this.radio = radio;
		this.view = view;
	}
	
	
	// Public methods.
	@Override
	public final void run()
	{
		view.scrollTo(0, radio.scrollY);
	}
}
