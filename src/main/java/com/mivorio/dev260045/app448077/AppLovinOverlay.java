package com.mivorio.dev260045.app448077;

import android.app.Activity;
import android.view.View;

/**
 * The AppLovin banner slot of AdNetworkChooser. No ad SDK is present: it never shows, and the
 * layout id is 0.
 */
final class AppLovinOverlay extends BaseOverlay {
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
