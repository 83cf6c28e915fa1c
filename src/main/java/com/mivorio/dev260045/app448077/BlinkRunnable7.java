package com.mivorio.dev260045.app448077;

import android.view.View;

final class BlinkRunnable7
  implements Runnable
{
  final Radio89465 radio;

  BlinkRunnable7(Radio89465 radio)
  {
    this.radio = radio;
  }

  // Alternates the time label between visible and invisible
  @Override
  public final void run()
  {
    // Does nothing while the label is absent.
    if (this.radio.timeCurrentView != null)
    {
      if (this.radio.blinkVisible)
        this.radio.timeCurrentView.setVisibility(View.VISIBLE);
      else
        this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
      this.radio.blinkVisible = !this.radio.blinkVisible;
    }
  }
}
