/*
 * Does-nothing overlay whose every method returns a fixed value: false from shouldShow,
 * onViewInflated and show, and 0 as its layout id, regardless of arguments.
 */
package com.mivorio.dev260045.app448077;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullOverlayTwo extends BaseOverlay {
	@Override
	protected final boolean shouldShow() {
		return false;
	}
	
	@Override
	protected final int getLayoutId() {
		return 0;
	}
	
	@Override
	protected final boolean onViewInflated(Activity activity, View layoutView) {
		return false;
	}
	
	@Override
	public final boolean show(final Activity activity, final ViewGroup containerView, final AdPlacement adPlacement) {
		return false;
	}
}
