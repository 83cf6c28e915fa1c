/*
 * Refreshes the playback position on Radio89491: it reads the service position, updates the seek
 * bar when there is one and the time text, and posts radio.progressUpdater again after 1000 ms
 * while playing.
 */
package com.mivorio.dev260045.app448077;

final class ProgressUpdateRunnable9 implements Runnable
{
	final Radio89491 radio;
	
	ProgressUpdateRunnable9(Radio89491 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run() 
	{
		// With no service bound nothing updates and nothing is reposted, so the updates stop.
		if (radio.audioService != null) 
		{
			if (radio.seekBar != null) 
			{
				int position = radio.audioService.getPosition();
				// A position of -1 shows as 0:00 in the text, while the seek bar still receives
				// -1.
				if (position != -1) 
				{
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} 
				else 
				{
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
			}
			else 
			{
				
				int position = radio.audioService.getPosition();
				if (position != -1) 
				{
					radio.setTimeText(TimeFormatter.format(position));
				} 
				else 
				{
					radio.setTimeText("0:00");
				}
				// Without a seek bar the repost goes through currentTimeView, which must then be
				// non-null.
				if (radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
			}
		}
	}
}
