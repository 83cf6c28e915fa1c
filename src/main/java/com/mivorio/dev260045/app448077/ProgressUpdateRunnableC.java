/*
 * Shows the playback position from the service in the seek bar, if present, and in the time text
 * for Radio89504. While the service is playing it posts radio.nowPlayingUpdater again after 1000
 * ms, so the updates stop with playback.
 */
package com.mivorio.dev260045.app448077;

final class ProgressUpdateRunnableC implements Runnable
{
	final Radio89504 radio;

	ProgressUpdateRunnableC(Radio89504 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.audioService != null)
		{
			if (radio.seekBar != null)
			{
				int position = radio.audioService.getPosition();

				// For -1 the text reads "0:00", yet setProgress still gets -1.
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
					radio.seekBar.postDelayed(radio.nowPlayingUpdater, 1000);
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

				// When there is no seek bar, the repost goes through currentTimeView, which must
				// then exist.
				if (radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(radio.nowPlayingUpdater, 1000);
			}
		}
	}
}
