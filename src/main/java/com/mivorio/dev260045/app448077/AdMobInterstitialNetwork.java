/*
 * createHelper builds an AdMobInterstitialHelper from a fixed ad unit string; the constructor only
 * stores the caller id and placement id.
 */
package com.mivorio.dev260045.app448077;

final class AdMobInterstitialNetwork extends InterstitialNetwork {	
	AdMobInterstitialNetwork(final int callerId, final String placementId) {
		super(callerId, placementId);
	}

	@Override
	final InterstitialHelperBase createHelper() {
		return new AdMobInterstitialHelper("ADMOB_INTERSTITIAL_AD_UNIT_ID");
	}
}
