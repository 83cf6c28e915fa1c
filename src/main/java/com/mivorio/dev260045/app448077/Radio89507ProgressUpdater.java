/*
 * Shows the playback position on the seek bar and in the time text. While audio is playing it
 * reposts the screen's progressUpdater one second later, so the loop stops once playback stops.
 */
package com.mivorio.dev260045.app448077;

final class Radio89507ProgressUpdater implements Runnable {

	final private Radio89507 radio;
	
	Radio89507ProgressUpdater(Radio89507 aRadio) {
		radio = aRadio;
	}
	
	@Override
	public final void run() { 
		if (radio.audioService != null)
		{
	        if (radio.seekBar != null)
	        {
	        	int pos = radio.audioService.getPosition();
	        
	        	// A position of -1 is shown as 0:00, and the seek bar is still given that raw
	        	// value.
	        	if (pos != -1)
	        	{
	        		radio.seekBar.setProgress(pos);
	        		radio.setTimeText(TimeFormatter.format(pos));
	        	}
	        	else
	        	{
	        		radio.seekBar.setProgress(pos);
	        		radio.setTimeText("0:00");
	        	}
	        	
	        	// The repost goes through the seek bar's message queue. Without a seek bar,
	        	// timeCurrent does the posting instead.
	        	if (radio.audioService.isPlaying())
	        		radio.seekBar.postDelayed(radio.progressUpdater, 1000);
	        }
	        else
	        {
	        	int pos = radio.audioService.getPosition();
	        	
	        	if (pos != -1)
	        		radio.setTimeText(TimeFormatter.format(pos));
	        	else
	        		radio.setTimeText("0:00");
	            
	            if (radio.audioService.isPlaying())
	            	radio.timeCurrent.postDelayed(radio.progressUpdater, 1000);
	        }
		}
    }
}
