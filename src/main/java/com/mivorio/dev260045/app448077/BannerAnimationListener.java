package com.mivorio.dev260045.app448077;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the banner once its slide-away animation ends, so it does not jump back into place.
 */
final class BannerAnimationListener implements Animation.AnimationListener {
	private final View view;

	BannerAnimationListener(final View view) {
		this.view = view;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		view.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
