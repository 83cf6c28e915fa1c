package com.mivorio.dev260045.app448077;

/**
 * Refreshes the bar and time label once, then reposts itself every 1000 ms while audio is playing.
 * Rescheduling stops when playback stops.
 */
final class ProgressUpdater22 implements Runnable
{
	// Property declaration.
	private final Radio89479 radio;
	
	
	// Class initializer.
	ProgressUpdater22(final Radio89479 radio)
	{
		this.radio = radio;
	}
	
	
	@Override
	public final void run()
	{
		if(radio.audioService == null)
			return;
		
		if(radio.progressBar != null)
		{
			final int position = radio.audioService.getPosition();
			
			// A position of -1 is handled apart: the label shows 0:00 while the bar still receives
			// -1.
			if(position != -1)
			{
				radio.progressBar.setProgress(position);
				radio.setTimeText(TimeFormatter.format(position));
			}
			else
			{
				radio.progressBar.setProgress(position);
				radio.setTimeText("0:00");
			}
			
			if(radio.audioService.isPlaying())
				radio.progressBar.postDelayed(radio.progressRunnable, 1000);
		}
		else
		{
			final int position = radio.audioService.getPosition();
			
			if(position != -1)
				radio.setTimeText(TimeFormatter.format(position));
			else
				radio.setTimeText("0:00");
			
			// With no progress bar the loop is posted on timeCurrentView, which must be non-null
			// whenever audio is playing.
			if(radio.audioService.isPlaying())
				radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000);
		}
	}
}
