package com.mivorio.dev260045.app448077;

/**
 * Base of the interstitial helpers InterstitialNetwork creates. No ad SDK is present, so no
 * interstitial is ever loaded or shown.
 */
abstract class InterstitialHelperBase {
	static void onInterstitialClosed() {
	}
}
