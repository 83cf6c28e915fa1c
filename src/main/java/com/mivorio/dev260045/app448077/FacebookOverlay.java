package com.mivorio.dev260045.app448077;

import android.app.Activity;
import android.view.View;

/**
 * The Facebook Audience Network banner AdNetworkChooser picks, for one placement. No ad SDK is
 * present: it never shows, and the layout id is 0.
 */
final class FacebookOverlay extends BaseOverlay {
	final String placementId;

	FacebookOverlay(final String placementId) {
		this.placementId = placementId;
	}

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
