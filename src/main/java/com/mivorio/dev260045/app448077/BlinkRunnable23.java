/*
 * Each run shows or hides currentTimeView according to blinkVisible and then flips the flag, so
 * repeated runs alternate visibility.
 */
package com.mivorio.dev260045.app448077;

import android.view.View;

// Toggles the time view's visibility to make it blink
final class BlinkRunnable23 implements Runnable
{
	final Radio89494 radio;
	
	BlinkRunnable23(Radio89494 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run() 
	{
		// When the view is null nothing changes, including blinkVisible.
		if (radio.currentTimeView != null) 
		{
			if (radio.blinkVisible)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
