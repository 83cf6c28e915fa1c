package com.mivorio.dev260045.app448077;

/**
 * AdMob interstitial helper for one ad unit. No ad SDK is present: interstitial stays null and
 * nothing is loaded or shown.
 */
final class AdMobInterstitialHelper extends InterstitialHelperBase {
	final String adUnitId;

	Object interstitial;

	AdMobInterstitialHelper(final String adUnitId) {
		this.adUnitId = adUnitId;
	}

	void onLoaded() {
	}

	void onFailed() {
	}

	void onClosed() {
	}
}
