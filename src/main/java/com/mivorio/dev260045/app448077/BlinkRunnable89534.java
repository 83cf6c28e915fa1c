package com.mivorio.dev260045.app448077;

import android.view.View;

/*
 * Toggles the visibility of the time view to make it blink
 */
final class BlinkRunnable89534 implements Runnable
{
	final Radio89534 radio;
	
	BlinkRunnable89534(Radio89534 radio)
	{
		this.radio=radio;
	}
	
	@Override
	public final void run()
	{
		// Each run flips blinkVisible, so repeated posting alternates visibility. With no
		// view, neither the view nor the flag changes.
		if (radio.currentTimeView != null)
		{
			if (radio.blinkVisible)
			{
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} 
			else
			{
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
