package com.google.android.gms.ads;

/**
 * Stand-in (stubs/) for the Mobile Ads SDK's AdListener: no ad SDK is in this build and every
 * ad network of the app is off. It holds only the callbacks AdMobInterstitialListener overrides;
 * nothing here loads or shows an ad, and nothing in the app calls these callbacks.
 */
public abstract class AdListener {

  public void onAdClosed() {
  }

  public void onAdLoaded() {
  }

  public void onAdFailedToLoad(int errorCode) {
  }
}
