/*
 * Scrolls the given ScrollView to x 0 and to radio.trackInfoScrollY, which is read when run
 * executes, not when the runnable is built.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class ScrollToRunnable2
  implements Runnable
{
  final Radio89465 radio;
  final ScrollView scrollView;

  ScrollToRunnable2(Radio89465 radio, ScrollView scrollView)
  {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
