/*
 * Timer tick for Radio89470 that writes the player's position to the seek bar and time label. It
 * reposts timeTicker every 1000 ms only while the player is playing, and does nothing when no
 * player is bound.
 */
package com.mivorio.dev260045.app448077;

final class ProgressRunnableTwo
  implements Runnable
{
  final Radio89470 radio;

  ProgressRunnableTwo(Radio89470 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    if (this.radio.audioService != null)
    {
      if (this.radio.seekBar != null)
      {
        int position = this.radio.audioService.getPosition();
        // -1 is shown as "0:00" in the label; the seek bar still gets the raw -1.
        if (position != -1)
        {
          this.radio.seekBar.setProgress(position);
          this.radio.setTimeText(TimeFormatter.format(position));
        }
        else
        {
          this.radio.seekBar.setProgress(position);
          this.radio.setTimeText("0:00");
        }
        if (this.radio.audioService.isPlaying())
          this.radio.seekBar.postDelayed(this.radio.timeTicker, 1000L);
      }
      else
      {
        int position = this.radio.audioService.getPosition();
        if (position != -1)
          this.radio.setTimeText(TimeFormatter.format(position));
        else
          this.radio.setTimeText("0:00");
        // Without a seek bar, the next tick is posted on timeView.
        if (this.radio.audioService.isPlaying())
          this.radio.timeView.postDelayed(this.radio.timeTicker, 1000L);
      }
    }
  }
}
