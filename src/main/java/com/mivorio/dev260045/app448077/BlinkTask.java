package com.mivorio.dev260045.app448077;

import android.view.View;

// class BlinkTask implements the Runnable interface.
final class BlinkTask implements Runnable
{
	// Property declaration.
	private final Radio89476 radio;
	
	
	// Class constructor.
	BlinkTask(final Radio89476 radio)
	{
		this.radio = radio;
	}
	
	
	// Public methods.
	@Override
	public final void run()
	{					
		// Returns early while timeCurrentView is null, so posting this task before the view exists
		// does nothing.
		if(radio.timeCurrentView == null)
			return;
		
		if(radio.blinkVisible)
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		else
			radio.timeCurrentView.setVisibility(View.INVISIBLE);
		
		// Each run flips visibility once, and repeated runs produce the blink.
		radio.blinkVisible = !radio.blinkVisible;
	}
}
