/*
 * createHelper builds a FacebookInterstitialHelper from a fixed placement string; the constructor
 * only stores the caller id and placement id.
 */
package com.mivorio.dev260045.app448077;

final class FacebookInterstitialNetwork extends InterstitialNetwork {
	FacebookInterstitialNetwork(final int callerId, final String placementId) {
		super(callerId, placementId);
	}
	
	@Override
	final InterstitialHelperBase createHelper() {
		return new FacebookInterstitialHelper("FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
	}
}
