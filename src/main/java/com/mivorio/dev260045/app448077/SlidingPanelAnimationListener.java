package com.mivorio.dev260045.app448077;

import android.view.animation.Animation;

/**
 * The animation listener a SlidingPanel builds for itself. The panel has no open or close
 * behaviour, so there is nothing to do when an animation starts, ends or repeats.
 */
final class SlidingPanelAnimationListener implements Animation.AnimationListener
{
  final SlidingPanel panel;

  SlidingPanelAnimationListener(SlidingPanel panel)
  {
      this.panel = panel;
  }

  public void onAnimationStart(Animation animation)
  {
  }

  public void onAnimationEnd(Animation animation)
  {
  }

  public void onAnimationRepeat(Animation animation)
  {
  }
}
