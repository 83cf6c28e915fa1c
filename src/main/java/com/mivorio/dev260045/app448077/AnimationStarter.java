/*
 * A Runnable that later starts an animation on a view it holds only weakly, so a queued starter
 * does not keep the view alive.
 */
package com.mivorio.dev260045.app448077;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable
{
    private final WeakReference viewRef;

    private final Animation animation;

    public AnimationStarter(View view, Animation animation)
    {
        viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run()
    {
        View view = (View) viewRef.get();
        Animation animation = this.animation;

        // Nothing happens if the view was garbage collected, the animation is null, or the view is
        // GONE. An INVISIBLE view still gets the animation.
        if (view != null && animation != null && view.getVisibility() != View.GONE)
        {
            view.startAnimation(animation);
        }
    }
}
