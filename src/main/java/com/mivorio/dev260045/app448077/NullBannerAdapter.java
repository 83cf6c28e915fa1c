/*
 * An AnimatedBanner that never displays anything: show, shouldShow and onViewInflated all return
 * false, and the layout id is 0, so no layout resource is named.
 */
package com.mivorio.dev260045.app448077;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullBannerAdapter extends AnimatedBanner {

    public NullBannerAdapter() {
        super();
    }

    @Override
    public final boolean show(Activity context, ViewGroup adViewContainer, AdPlacement placement) {
        return false;
    }
    
    @Override
    protected final boolean shouldShow() {
        return false;
    }
    
    @Override
    protected final boolean onViewInflated(Activity context, View rootView) {
        return false;
    }
    
    @Override
    protected final int getLayoutId() {
        return 0;
    }
}
