package com.mivorio.dev260045.app448077;

final class ProgressUpdateRunnableB implements Runnable 
{
	final Radio89532 radio;
	
	ProgressUpdateRunnableB(Radio89532 radio)
	{
		this.radio=radio;
	}

    @Override
    public final void run() 
    {
    	/*
    	 * Need service to query it
    	 */
    	if (radio.audioService == null)
    	{
    		return;
    	}

    	/*
    	 * Update the seek bar as well when there is one
    	 */
    	if (radio.seekBar != null)
    	{
	    	/*
	    	 * Sync the seek bar to the service 
	    	 */
	    	int seconds = radio.audioService.getPosition();
	    	// A position of -1 still goes to the seek bar, but the text shows 0:00.
	    	if (seconds != -1)
	    	{
	    		radio.seekBar.setProgress(seconds);
	    		radio.setTimeText(TimeFormatter.format(seconds));
	    		
	    	}
	    	else
	    	{
	    		radio.seekBar.setProgress(seconds);
	    		radio.setTimeText("0:00");
	    	}
	    	/*
	    	 * Keep rescheduling while the service is playing
	    	 */
	    	if (radio.audioService.isPlaying())
	    	{
	    		// timeUpdater is posted again after one second only while playing. Once playback
	    		// stops, the loop ends until something posts it again.
	    		radio.seekBar.postDelayed(radio.timeUpdater, 1000);
	    	}
    	}
	    else
	    {
	    	// Without a seek bar, only the time text is updated.
	    	int currentTime = radio.audioService.getPosition();
	    	if (currentTime != -1)
	    	{
	    		radio.setTimeText(TimeFormatter.format(currentTime));
	    	}
	    	else
	    	{
	    		radio.setTimeText("0:00");
	    	}
	    	if (radio.audioService.isPlaying())
	    	{
	    		// This path needs timeCurrentView to be non-null.
	    		radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000);
	    	}
	    }
    }
}
