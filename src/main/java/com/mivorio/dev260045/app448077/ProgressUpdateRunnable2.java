/*
 * Refreshes the playback time on the host Radio89429 from the audio service's position, and
 * updates the seek bar too when there is one; a position of -1 shows "0:00". While the service is
 * playing, updateTimeTask is posted again one second later, on the seek bar or else on the time
 * view. Nothing happens without an audio service, and once playback stops, no further post is
 * made.
 */
package com.mivorio.dev260045.app448077;

final class ProgressUpdateRunnable2
    implements Runnable
{

    public final void run()
    {
        if(radio.audioService != null)
            if(radio.seekBar != null)
            {
                int progress = radio.audioService.getPosition();
                if(progress != -1)
                {
                    radio.seekBar.setProgress(progress);
                    radio.setTimeText(TimeFormatter.format(progress));
                } else
                {
                    radio.seekBar.setProgress(progress);
                    radio.setTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.updateTimeTask, 1000L);
            } else
            {
                int progress = radio.audioService.getPosition();
                if(progress != -1)
                    radio.setTimeText(TimeFormatter.format(progress));
                else
                    radio.setTimeText("0:00");
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.updateTimeTask, 1000L);
            }
    }

    final Radio89429 radio;

    ProgressUpdateRunnable2(Radio89429 host)
    {
        radio = host;
    }
}
