/*
 * Relays ad events from the SDK's AdListener to the owning AdMobInterstitialHelper, clearing its
 * interstitial reference on close or load failure so it holds no finished ad.
 */
package com.mivorio.dev260045.app448077;

import com.google.android.gms.ads.AdListener;

final class AdMobInterstitialListener extends AdListener {
	final AdMobInterstitialHelper helper;
	
	AdMobInterstitialListener(final AdMobInterstitialHelper owner) {
		super();
		this.helper = owner;
	}
	
	@Override
	public final void onAdClosed() {
		helper.interstitial = null;
		InterstitialHelperBase.onInterstitialClosed();
		helper.onClosed();
	}

	@Override
	public final void onAdLoaded() {
		helper.onLoaded();
	}
	
	@Override
	public final void onAdFailedToLoad(final int errorCode) {
		final String msg = "onAdFailedToLoad " + errorCode;
		helper.interstitial = null;
		helper.onFailed();
	}
}
