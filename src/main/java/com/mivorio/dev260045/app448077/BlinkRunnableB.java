package com.mivorio.dev260045.app448077;

import android.view.View;

/*
 * Toggles the visibility of the time view to make it blink
 */
final class BlinkRunnableB implements Runnable
{
	final Radio89532 radio;
	
	BlinkRunnableB(Radio89532 radio)
	{
		this.radio=radio;
	}
	
	@Override
	public final void run()
	{
		// Each run flips blinkVisible, so repeated posting alternates visibility. With no view,
		// nothing changes.
		if (radio.timeCurrentView != null)
		{
			if (radio.blinkVisible)
			{
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} 
			else
			{
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
