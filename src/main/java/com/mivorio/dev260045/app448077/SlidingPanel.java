/*
 * LinearLayout that reads its animation duration from the SlidingPanel styleable attributes when
 * inflated, loads the fade animation, and starts closed.
 */
package com.mivorio.dev260045.app448077;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
  private int animationDuration = 300;

  private boolean isOpen = false;
  private Animation fadeAnimation = null;

  @SuppressWarnings("FieldCanBeLocal")
  Animation.AnimationListener animationListener = new SlidingPanelAnimationListener(this);

  public SlidingPanel(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
    // Falls back to 300 when the layout sets no duration, which matches the field's initial value.
    animationDuration = a.getInt(R.styleable.SlidingPanel_animationDuration, 300);
    // The TypedArray must be recycled once its values are read.
    a.recycle();

    fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    
    String message = "SlidingPanel construct isOpen: " + isOpen;
  }
}
