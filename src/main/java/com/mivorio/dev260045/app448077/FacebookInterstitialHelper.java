package com.mivorio.dev260045.app448077;

/**
 * Facebook Audience Network interstitial helper for one placement. No ad SDK is present: nothing
 * is loaded or shown.
 */
final class FacebookInterstitialHelper extends InterstitialHelperBase {
	final String placementId;

	FacebookInterstitialHelper(final String placementId) {
		this.placementId = placementId;
	}
}
