package com.mivorio.dev260045.app448077;

import android.view.View;

/*
 * Toggles the visibility of the time view to make it blink
 */
final class BlinkRunnable89533 implements Runnable
{
	final Radio89533 radio;
	
	BlinkRunnable89533(Radio89533 radio)
	{
		this.radio=radio;
	}
	
	@Override
	public final void run()
	{
		// Each run flips blinkVisible, so repeated posting alternates visibility. With no
		// view, neither the view nor the flag changes.
		if (radio.timeCurrent != null)
		{
			if (radio.blinkVisible)
			{
				radio.timeCurrent.setVisibility(View.VISIBLE);
			} 
			else
			{
				radio.timeCurrent.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
