package com.mivorio.dev260045.app448077;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Extends standard <code>TextView</code> class, and allows the text to scroll just by having the view added.
 * This class overrides the isFocused() and onFocusChanged() of the base class to give the effect of always
 * having focus.
 */
@SuppressWarnings("unused")
public class ScrollingTextView extends TextView
{
  @SuppressWarnings("UnusedDeclaration")
  public ScrollingTextView(Context context) {
    super(context);
  }

//  -------------------------------------------------------------------------------------------------

  @SuppressWarnings("UnusedDeclaration")
  public ScrollingTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

//  -------------------------------------------------------------------------------------------------

  @SuppressWarnings("UnusedDeclaration")
  public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

//  -------------------------------------------------------------------------------------------------

  @Override
  public boolean isFocused() {
    // Always reporting focus lets a marquee-ellipsized TextView scroll without holding real focus.
    return true;
  }

//  -------------------------------------------------------------------------------------------------

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    // Focus loss is not passed on, so scrolling does not stop when focus moves elsewhere.
    if (focused) {
      super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
  }

//  -------------------------------------------------------------------------------------------------

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    // Likewise only window-focus gains reach TextView, so the marquee keeps running when another
    // window takes focus.
    if (hasWindowFocus) {
      super.onWindowFocusChanged(hasWindowFocus);
    }
  }
}
