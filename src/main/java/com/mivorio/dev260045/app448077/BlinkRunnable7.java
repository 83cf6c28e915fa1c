package com.mivorio.dev260045.app448077;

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
    // Does nothing while the label is absent. Values 0 and 4 are View.VISIBLE and View.INVISIBLE.
    if (this.radio.timeCurrentView != null)
    {
      if (this.radio.finishing)
        this.radio.timeCurrentView.setVisibility(0);
      else
        this.radio.timeCurrentView.setVisibility(4);
      this.radio.finishing = !this.radio.finishing;
    }
  }
}
