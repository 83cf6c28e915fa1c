package com.mivorio.dev260045.app448077;

import android.view.View;

final class BlinkRunnableTwo
  implements Runnable
{
  final Radio89470 radio;

  BlinkRunnableTwo(Radio89470 radio)
  {
    this.radio = radio;
  }

  // Alternates the time label between visible and invisible
  @Override
  public final void run()
  {
    // Does nothing while the label is absent.
    if (this.radio.timeView != null)
    {
      if (this.radio.blinkVisible)
        this.radio.timeView.setVisibility(View.VISIBLE);
      else
        this.radio.timeView.setVisibility(View.INVISIBLE);
      this.radio.blinkVisible = !this.radio.blinkVisible;
    }
  }
}
