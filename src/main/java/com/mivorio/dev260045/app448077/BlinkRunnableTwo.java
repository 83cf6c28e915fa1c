package com.mivorio.dev260045.app448077;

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
    // Does nothing while the label is absent. Values 0 and 4 are View.VISIBLE and View.INVISIBLE.
    if (this.radio.timeView != null)
    {
      if (this.radio.flag)
        this.radio.timeView.setVisibility(0);
      else
        this.radio.timeView.setVisibility(4);
      this.radio.flag = !this.radio.flag;
    }
  }
}
