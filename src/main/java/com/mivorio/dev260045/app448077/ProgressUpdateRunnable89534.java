package com.mivorio.dev260045.app448077;

final class ProgressUpdateRunnable89534 implements Runnable 
{
	final Radio89534 radio;
	
	ProgressUpdateRunnable89534(Radio89534 radio)
	{
		this.radio=radio;
	}

    @Override
    public final void run() 
    {
    	/*
    	 * Need service to query it
    	 */
    	if (radio.service == null)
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
	    	int seconds = radio.service.getPosition();
	    	// A position of -1 still goes to the seek bar, but the text shows 0:00.
	    	if (seconds != -1)
	    	{
	    		radio.seekBar.setProgress(seconds);
	    		radio.setCurrentTime(TimeFormatter.format(seconds));
	    		
	    	}
	    	else
	    	{
	    		radio.seekBar.setProgress(seconds);
	    		radio.setCurrentTime("0:00");
	    	}
	    	/*
	    	 * Keep rescheduling while the service is playing
	    	 */
	    	if (radio.service.isPlaying())
	    	{
	    		// timeUpdater is posted again after one second only while playing. Once playback
	    		// stops, the loop ends until something posts it again.
	    		radio.seekBar.postDelayed(radio.positionUpdater, 1000);
	    	}
    	}
	    else
	    {
	    	// Without a seek bar, only the time text is updated.
	    	int currentTime = radio.service.getPosition();
	    	if (currentTime != -1)
	    	{
	    		radio.setCurrentTime(TimeFormatter.format(currentTime));
	    	}
	    	else
	    	{
	    		radio.setCurrentTime("0:00");
	    	}
	    	if (radio.service.isPlaying())
	    	{
	    		// This path needs currentTimeView to be non-null.
	    		radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
	    	}
	    }
    }
}
