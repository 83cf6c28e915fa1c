/*
 * Keeps the seek bar and time label of Radio89426 in step with the audio service, rescheduling
 * itself through the radio's timeUpdater field rather than through this.
 */
package com.mivorio.dev260045.app448077;

final class TimeUpdater
    implements Runnable
{

    /**
     * Shows the position and posts itself again a second later while the service plays. A position
     * of -1 shows 0:00.
     */
    public final void run()
    {
        // With no service nothing updates and nothing is posted, so the loop stops.
        if(radio.audioService != null)
        {
            int position = radio.audioService.getPosition();
            // The bar also receives -1 when there is no position.
            if(radio.seekBar != null)
                radio.seekBar.setProgress(position);
            if(position != -1)
                radio.setTimeText(TimeFormatter.format(position));
            else
                radio.setTimeText("0:00");
            if(radio.audioService.isPlaying())
            {
                if(radio.seekBar != null)
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
                else
                    radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
            }
        }
    }

    final Radio89426 radio;

    TimeUpdater(Radio89426 host)
    {
        radio = host;
    }
}
