/*
 * An AnimatedBanner that never displays: shouldShow, onViewInflated and show all return false.
 */
package com.mivorio.dev260045.app448077;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetwork extends AnimatedBanner
{
    @Override
    protected final boolean shouldShow()
    {
        return false;
    }

    @Override
    protected final int getLayoutId()
    {
        // Layout id 0 is not a valid Android resource id, so no layout is named.
        return 0;
    }

    @Override
    protected final boolean onViewInflated(Activity parent, View view)
    {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup container, AdPlacement placement)
    {
        return false;
    }
}
