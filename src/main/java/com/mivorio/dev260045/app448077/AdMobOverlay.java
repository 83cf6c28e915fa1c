package com.mivorio.dev260045.app448077;

import android.app.Activity;
import android.view.View;

/**
 * The AdMob banner AdNetworkChooser picks. No ad SDK is present: it never shows, and the layout id
 * is 0.
 */
final class AdMobOverlay extends BaseOverlay {
	@Override
	protected final boolean shouldShow() {
		return false;
	}

	@Override
	protected final int getLayoutId() {
		return 0;
	}

	@Override
	protected final boolean onViewInflated(Activity activity, View view) {
		return false;
	}
}
