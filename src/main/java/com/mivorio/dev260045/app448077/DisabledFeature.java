/*
 * A banner that never appears: show, onViewInflated and shouldShow all return false, so callers
 * see every display attempt fail.
 */
package com.mivorio.dev260045.app448077;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stub class for disabled features
 */
public final class DisabledFeature extends AnimatedBanner
{
	@Override
	public final boolean show(Activity theActivity, ViewGroup theContainer, AdPlacement thePlacement)
	{
		return false;
	}
	
	@Override
	protected final boolean onViewInflated(Activity theActivity, View theView)
	{
		return false;
	}
	
	@Override
	protected final int getLayoutId()
	{
		return 0;
	}
	
	@Override
	protected final boolean shouldShow()
	{
		return false;
	}
}
