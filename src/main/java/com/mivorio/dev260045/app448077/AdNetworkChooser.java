/*
 * Chooses which ad overlay to show, by a weighted random draw or by stepping through fixed
 * fallback slots, keeping all overlays and selection state in static fields shared by every
 * instance. selectOverlay turns per-network percentage shares into cumulative cut-offs and maps a
 * draw of 0 to 99 onto them; a successful pick resets the fallback index. attach advances that
 * index to the next slot bound to a network, inflates that overlay's layout through ViewReplacer
 * against the given view and passes the new view to the overlay. The static lifecycle methods
 * forward onPreShow, onHide and onDestroy to each overlay already created.
 */
package com.mivorio.dev260045.app448077;

import android.app.Activity;
import android.view.View;

import java.util.Random;

/**
 * Implements ActivityViewHandler through reset and attach; since every field is static, separate
 * instances share one fallback index and one set of overlay objects.
 */
public final class AdNetworkChooser implements ActivityViewHandler {
	// Flags to enable/disable ad networks
	private static final boolean adsEnabled = true;
	/**
	 * Being false, fallback slot 5, leadBoltPercentage and leadBoltCutOff are all skipped, so
	 * selection here is between the AdMob and Facebook overlays only.
	 */
	private static final boolean leadBoltEnabled = false;
	
	// Percentages are split evenly unless the enabled networks' percentages add up to 100
	private static int admobPercentage = -1;
	/**
	 * -1 marks a share not yet assigned; the enabled shares then sum to -1 + -1 = -2 rather than
	 * 100, so the first selectOverlay call replaces them with an even split.
	 */
	private static int facebookPercentage = -1;
	private static int millennialMediaPercentage = -1;
	private static int mobPartnerPercentage = -1;
	private static int adZerkPercentage = -1;
	private static int javascriptAdPercentage = -1;
	private static int leadBoltPercentage = -1;
	private static int adIQuityPercentage = -1;
	private static int amazonPercentage = -1;
	private static int samsungAdHubPercentage = -1;
	private static int appLovinPercentage = -1;
	private static int startAppPercentage = -1;
	private static int airpushPercentage = -1;
	private static int airpush360Percentage = -1;
	private static int staticAdPercentage = -1;
	
	/**
	 * Each cut-off is the running total of shares up to and including that network and acts as an
	 * exclusive upper bound for the 0 to 99 draw; -1 means not computed, and since the draw is
	 * never negative nothing matches a -1 cut-off.
	 */
	private static int admobCutOff = -1;
	private static int facebookCutOff = -1;
	private static int millennialMediaCutOff = -1;
	private static int mobPartnerCutOff = -1;
	private static int adZerkCutOff = -1;
	private static int javascriptAdCutOff = -1;
	private static int leadBoltCutOff = -1;
	private static int adIQuityCutOff = -1;
	private static int amazonCutOff = -1;
	private static int samsungAdHubCutOff = -1;
	private static int appLovinCutOff = -1;
	private static int startAppCutOff = -1;
	private static int airpushCutOff = -1;
	private static int airpush360CutOff = -1;
	private static int staticAdCutOff = -1;
	/**
	 * While false, selectOverlay recomputes the cut-offs from the current shares on entry;
	 * resetCutOffs sets it back to false.
	 */
	private static boolean cutOffsInitialized = false;
	
	// Highest index tried when looking for a fallback network
	private static final int maxFallbackIndex = Math.max(enabledNetworkCount(), 9);	
	/**
	 * Last fallback slot tried by attach, 0 meaning none yet; slots 1, 3 and 5 map to AdMob,
	 * Facebook and LeadBolt, and the rest up to maxFallbackIndex map to nothing. maxFallbackIndex
	 * is 9, because enabledNetworkCount() returns 2 when the class is initialised.
	 */
	private static int currentFallbackIndex = 0;
	// When set, AdMob is left out of the selection
	private static boolean resetPending = false;
	// Restarts the fallback sequence
	@Override
	public final void reset() {
		String msg = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
		// With 0, the next attach call starts its search at slot 1, the AdMob slot.
		currentFallbackIndex = 0;
	}

	// Attaches the next fallback network after the current index to the view
	@Override
	public final void attach(final Activity activity, final View decor) {
		// A null decor makes attach do nothing at all, leaving currentFallbackIndex unchanged.
		if (null != decor) {
			String msg1 = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
			BaseOverlay result = null;
			msg1 = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
		
			// Advanced before the loop so each call starts past the slot chosen last time, and it
			// stays advanced even when no slot matches; from 3 the loop scans 4 to 9, finds
			// nothing and leaves the index at 4, so repeated calls keep moving forward until
			// reset() or a successful selectOverlay().
			currentFallbackIndex++;
			for (int i = currentFallbackIndex; i <= maxFallbackIndex; i++) {
				// From index 0 the first call picks slot 1 and the next call slot 3; while
				// resetPending is set, slot 1 is skipped, so a search from 1 passes slot 2 and
				// lands on the Facebook overlay at slot 3.
				if (!resetPending && i == 1) {
					currentFallbackIndex = i;
					result = getAdMobOverlay();
					msg1 = "chose AdMob, index: " + i;
					break;
				} else if (i == 3) {
					currentFallbackIndex = i;
					result = getFacebookOverlay();
					msg1 = "chose Facebook Audience Network, index: " + i;
					break;
				} else if (leadBoltEnabled && i == 5) {
					currentFallbackIndex = i;
					result = getLeadBoltOverlay();
					msg1 = "chose LeadBolt, index: " + i;
					break;
				} 
			}
				
			// The overlay is a shared static instance, so holder is rebound to whichever chooser
			// picked it last, and shown is cleared before its layout is inflated.
			if (null != result) {
				result.holder = this;
				result.shown = false;
			}
			if (result != null) {
				// onViewInflated runs only when replaceWithLayout returns a view; on a null return
				// the overlay stays chosen without a view, and the fallback index has already
				// moved on.
				View target = ViewReplacer.replaceWithLayout(decor,
						result.getLayoutId());
				if (null != target) {
					result.onViewInflated(activity, target);
				}
			}
		}
	}
	
	/**
	 * Counts networks in the selection: one for AdMob unless resetPending is set, one for Facebook
	 * always, and one more only when leadBoltEnabled; with the current flags that is 2, or 1 while
	 * resetPending is set.
	 */
	private static int enabledNetworkCount() {
		int enabledNetworks = resetPending ? 0 : 1;
		enabledNetworks += 1; // Facebook
		enabledNetworks += leadBoltEnabled ? 1 : 0;
		return enabledNetworks;
	}
	
	private static AdMobOverlay adMobOverlay;
	/**
	 * Creates the AdMob overlay on first use and returns the same instance afterwards; the
	 * lifecycle methods below reach an overlay only once a getter like this has created it.
	 */
	private static BaseOverlay getAdMobOverlay() {
		if (adMobOverlay == null) {
			adMobOverlay = new AdMobOverlay();
		}
		return adMobOverlay;
	}
	
	private static FacebookOverlay facebookOverlay;
	private static BaseOverlay getFacebookOverlay() {
		if (facebookOverlay == null) {
			String placementId = "FACEBOOK_BANNER_PLACEMENT_ID";
			facebookOverlay = new FacebookOverlay(placementId);
		}
		return facebookOverlay;
	}
	
	private static LeadBoltOverlay leadBoltOverlay;
	private static BaseOverlay getLeadBoltOverlay() {
		if (leadBoltOverlay == null) {
			leadBoltOverlay = new LeadBoltOverlay();
		}
		return leadBoltOverlay;
	}
	
	private static NullBannerAdapter nullBannerAdapter;
	private static NullInterstitialAdapter nullInterstitialAdapter;
	private static NullOverlayOne nullOverlayOne;
	private static MillennialMediaOverlay millennialMediaOverlay;
	private static DisabledFeature disabledFeature;
	private static NullOverlayTwo nullOverlayTwo;
	private static AdZerkOverlay adZerkOverlay;
	private static NullAdNetwork nullAdNetwork;
	private static AppLovinOverlay appLovinOverlay;
	private static NullOverlayThree nullOverlayThree;
	private static NullOverlayFour nullOverlayFour;
	private static StartAppOverlay startAppOverlay;
	
	/**
	 * Returns a randomly weighted overlay, or null when ads are disabled or the draw falls past
	 * every enabled cut-off; the draw is uniform over 0 to 99 and cut-offs are tested in order, so
	 * each network's chance equals its share in percent.
	 */
	public final BaseOverlay selectOverlay() {		
		BaseOverlay result = null;
		
		if (adsEnabled) {
			int r = new Random().nextInt(100);
			int adNetworks = enabledNetworkCount();
			
			// Any total other than exactly 100, including the initial -2, triggers the even split
			// below; once the split has produced 50 and 50 the total is 100 and later calls keep
			// those shares.
			int assignedPercentage = (resetPending ? 0 : admobPercentage) + facebookPercentage;
			if (leadBoltEnabled) {
				assignedPercentage += leadBoltPercentage;
			}
			if (assignedPercentage != 100) {
				// enabledNetworkCount() is never below 1 because Facebook always counts, and this
				// check also keeps the divisions below from dividing by zero.
				if (adNetworks > 0) {
					// The remainder of an even split goes to the first network in order so the
					// shares total 100; with three networks 100 % 3 = 1 and 100 / 3 = 33 give 34,
					// 33 and 33, and with the current two they are 50 and 50.
					int upDiff = (100 % adNetworks);
					
					int currentPercentage = (adNetworks != 1) ? 100 / adNetworks : 100;
			
					if (!resetPending) {
						admobPercentage = currentPercentage + upDiff;
						upDiff = 0; // the remainder goes to the first network only
					}
					
					// When resetPending skips the AdMob share, any remainder lands here instead;
					// with Facebook alone it gets 100 / 1 = 100 with remainder 0.
					facebookPercentage = currentPercentage + upDiff;
					if (leadBoltEnabled) {
						leadBoltPercentage = currentPercentage;
					}
				}
			}
			
			// Cut-offs are running totals in the order AdMob, Facebook, LeadBolt, skipping
			// disabled ones; shares 50 and 50 give admobCutOff 50 and facebookCutOff 100, and
			// under resetPending facebookCutOff is facebookPercentage alone.
			if (!cutOffsInitialized) {
				int over = 0;
				if (!resetPending) {
					admobCutOff = over + admobPercentage;
					over += admobPercentage;
				}
				facebookCutOff = over + facebookPercentage;
				over += facebookPercentage;
				if (leadBoltEnabled) {
					leadBoltCutOff = over + leadBoltPercentage;
					over += leadBoltPercentage;
				}
				
 				String percentage = "initAdPercentages mAdMobPercentage: " + admobPercentage;
				percentage = "initAdPercentages mFacebookPercentage: " + facebookPercentage;
				percentage = "initAdPercentages mMillennialMediaPercentage: " + millennialMediaPercentage;
				percentage = "initAdPercentages mMobPartnerPercentage: " + mobPartnerPercentage;
				percentage = "initAdPercentages mAdZerkPercentage: " + adZerkPercentage;
				percentage = "initAdPercentages mJavascriptAdPercentage: " + javascriptAdPercentage;
				percentage = "initAdPercentages mLeadBoltPercentage: " + leadBoltPercentage;
				percentage = "initAdPercentages mAdIQuityPercentage: " + adIQuityPercentage;
				percentage = "initAdPercentages mAmazonPercentage: " + amazonPercentage;
				percentage = "initAdPercentages mSamsungAdHubPercentage: " + samsungAdHubPercentage;
				percentage = "initAdPercentages mAppLovinPercentage: " + appLovinPercentage;
				percentage = "initAdPercentages mStartAppPercentage: " + startAppPercentage;
				percentage = "initAdPercentages mAirpushPercentage: " + airpushPercentage;
				percentage = "initAdPercentages mAirpush360Percentage: " + airpush360Percentage;
				percentage = "initAdPercentages mStaticAdPercentage: " + staticAdPercentage;
				
				percentage = "initAdPercentages mAdMobCutOff: " + admobCutOff;
				percentage = "initAdPercentages mFacebookCutOff: " + facebookCutOff;
				percentage = "initAdPercentages mMillennialMediaCutOff: " + millennialMediaCutOff;
				percentage = "initAdPercentages mMobPartnerCutOff: " + mobPartnerCutOff;
				percentage = "initAdPercentages mAdZerkCutOff: " + adZerkCutOff;
				percentage = "initAdPercentages mJavascriptAdCutOff: " + javascriptAdCutOff;
				percentage = "initAdPercentages mLeadBoltCutOff: " + leadBoltCutOff;
				percentage = "initAdPercentages mAdIQuityCutOff: " + adIQuityCutOff;
				percentage = "initAdPercentages mAmazonCutOff: " + amazonCutOff;
				percentage = "initAdPercentages mSamsungAdHubCutOff: " + samsungAdHubCutOff;
				percentage = "initAdPercentages mAppLovinCutOff: " + appLovinCutOff;
				percentage = "initAdPercentages mStartAppCutOff: " + startAppCutOff;
				percentage = "initAdPercentages mAirpushCutOff: " + airpushCutOff;
				percentage = "initAdPercentages mAirpush360CutOff: " + airpush360CutOff;
				percentage = "initAdPercentages mStaticAdCutOff: " + staticAdCutOff;
			}
			
			// The first match wins: with cut-offs 50 and 100, r from 0 to 49 picks AdMob and 50 to
			// 99 picks Facebook, so r = 72 fails 72 < 50 and passes 72 < 100. The resetPending
			// test skips AdMob even if admobCutOff still holds an earlier value.
			if (!resetPending && r < admobCutOff) {
				result = getAdMobOverlay();
			} else if (r < facebookCutOff) {
				result = getFacebookOverlay();
			} else if (leadBoltEnabled && (r < leadBoltCutOff)) {
				result = getLeadBoltOverlay();
			}
			
			if (null != result) {
				result.holder = this;
				result.shown = false;
				// Resetting the fallback index after a random pick makes a later attach start its
				// search again at slot 1.
				currentFallbackIndex = 0;
			}
		}
		
		return result;
	}
	
	// Clears the cut-offs while resetPending is set, then clears the flag
	static void resetCutOffs() {
		if (resetPending) {
			// With the flag false and every cut-off at -1, the next selectOverlay rebuilds the
			// cut-offs from the shares, which are kept as they are.
			cutOffsInitialized = false;
			admobCutOff = -1;
			facebookCutOff = -1;
			millennialMediaCutOff = -1;
			mobPartnerCutOff = -1;
			adZerkCutOff = -1;
			javascriptAdCutOff = -1;
			leadBoltCutOff = -1;
			adIQuityCutOff = -1;
			amazonCutOff = -1;
			samsungAdHubCutOff = -1;
			appLovinCutOff = -1;
			startAppCutOff = -1;
			airpushCutOff = -1;
			airpush360CutOff = -1;
			staticAdCutOff = -1;
		}
		// Cleared whether or not it was set, so after this call AdMob is back in both the random
		// draw and fallback slot 1.
		resetPending = false;
	}
	
	static void clear() {
		
	}
	
	/**
	 * Forwards to each overlay field that is non-null, in a fixed order; before any getter has
	 * created an overlay this does nothing.
	 */
	static void onPreShow(final Activity activity) {
		if (adMobOverlay != null) {
			adMobOverlay.onPreShow(activity);
		}
		if (facebookOverlay != null) {
			facebookOverlay.onPreShow(activity);
		}
		if (nullBannerAdapter != null) {
			nullBannerAdapter.onPreShow(activity);
		}
		if (nullInterstitialAdapter != null) {
			nullInterstitialAdapter.onPreShow(activity);
		}
		if (nullOverlayOne != null) {
			nullOverlayOne.onPreShow(activity);
		}
		if (millennialMediaOverlay != null) {
			millennialMediaOverlay.onPreShow(activity);
		}
		if (leadBoltOverlay != null) {
			leadBoltOverlay.onPreShow(activity);
		}
		if (disabledFeature != null) {
			disabledFeature.onPreShow(activity);
		}
		if (nullOverlayTwo != null) {
			nullOverlayTwo.onPreShow(activity);
		}
		if (adZerkOverlay != null) {
			adZerkOverlay.onPreShow(activity);
		}
		if (nullAdNetwork != null) {
			nullAdNetwork.onPreShow(activity);
		}
		if (appLovinOverlay != null) {
			appLovinOverlay.onPreShow(activity);
		}
		if (nullOverlayThree != null) {
			nullOverlayThree.onPreShow(activity);
		}
		if (nullOverlayFour != null) {
			nullOverlayFour.onPreShow(activity);
		}
		if (startAppOverlay != null) {
			startAppOverlay.onPreShow(activity);
		}
	}
	
	/**
	 * Same null-guarded fan-out as onPreShow, for the hide step.
	 */
	static void onHide(final Activity activity) {
		if (adMobOverlay != null) {
			adMobOverlay.onHide(activity);
		}
		if (facebookOverlay != null) {
			facebookOverlay.onHide(activity);
		}
		if (nullBannerAdapter != null) {
			nullBannerAdapter.onHide(activity);
		}
		if (nullInterstitialAdapter != null) {
			nullInterstitialAdapter.onHide(activity);
		}
		if (nullOverlayOne != null) {
			nullOverlayOne.onHide(activity);
		}
		if (millennialMediaOverlay != null) {
			millennialMediaOverlay.onHide(activity);
		}
		if (leadBoltOverlay != null) {
			leadBoltOverlay.onHide(activity);
		}
		if (disabledFeature != null) {
			disabledFeature.onHide(activity);
		}
		if (nullOverlayTwo != null) {
			nullOverlayTwo.onHide(activity);
		}
		if (adZerkOverlay != null) {
			adZerkOverlay.onHide(activity);
		}
		if (nullAdNetwork != null) {
			nullAdNetwork.onHide(activity);
		}
		if (appLovinOverlay != null) {
			appLovinOverlay.onHide(activity);
		}
		if (nullOverlayThree != null) {
			nullOverlayThree.onHide(activity);
		}
		if (nullOverlayFour != null) {
			nullOverlayFour.onHide(activity);
		}
		if (startAppOverlay != null) {
			startAppOverlay.onHide(activity);
		}
	}
	
	/**
	 * Same fan-out for teardown; the fields keep their overlay instances afterwards, so a later
	 * selection reuses the same objects.
	 */
	static void onDestroy(final Activity activity) {
		if (adMobOverlay != null) {
			adMobOverlay.onDestroy(activity);
		}
		if (facebookOverlay != null) {
			facebookOverlay.onDestroy(activity);
		}
		if (nullBannerAdapter != null) {
			nullBannerAdapter.onDestroy(activity);
		}
		if (nullInterstitialAdapter != null) {
			nullInterstitialAdapter.onDestroy(activity);
		}
		if (nullOverlayOne != null) {
			nullOverlayOne.onDestroy(activity);
		}
		if (millennialMediaOverlay != null) {
			millennialMediaOverlay.onDestroy(activity);
		}
		if (leadBoltOverlay != null) {
			leadBoltOverlay.onDestroy(activity);
		}
		if (disabledFeature != null) {
			disabledFeature.onDestroy(activity);
		}
		if (nullOverlayTwo != null) {
			nullOverlayTwo.onDestroy(activity);
		}
		if (adZerkOverlay != null) {
			adZerkOverlay.onDestroy(activity);
		}
		if (nullAdNetwork != null) {
			nullAdNetwork.onDestroy(activity);
		}
		if (appLovinOverlay != null) {
			appLovinOverlay.onDestroy(activity);
		}
		if (nullOverlayThree != null) {
			nullOverlayThree.onDestroy(activity);
		}
		if (nullOverlayFour != null) {
			nullOverlayFour.onDestroy(activity);
		}
		if (startAppOverlay != null) {
			startAppOverlay.onDestroy(activity);
		}
	}
	
	// Only reads the created overlays; nothing is called on them
	static void checkOverlays() {
		if (adMobOverlay != null) {
			AdMobOverlay overlay = adMobOverlay;
		}
		if (facebookOverlay != null) {
			FacebookOverlay overlay = facebookOverlay;
		}
		if (nullBannerAdapter != null) {
			NullBannerAdapter overlay = nullBannerAdapter;
		}
		if (nullInterstitialAdapter != null) {
			NullInterstitialAdapter overlay = nullInterstitialAdapter;
		}
		if (nullOverlayOne != null) {
			NullOverlayOne overlay = nullOverlayOne;
		}
		if (millennialMediaOverlay != null) {
			MillennialMediaOverlay overlay = millennialMediaOverlay;
		}
		if (leadBoltOverlay != null) {
			LeadBoltOverlay overlay = leadBoltOverlay;
		}
		if (disabledFeature != null) {
			DisabledFeature overlay = disabledFeature;
		}
		if (nullOverlayTwo != null) {
			NullOverlayTwo overlay = nullOverlayTwo;
		}
		if (adZerkOverlay != null) {
			AdZerkOverlay overlay = adZerkOverlay;
		}
		if (nullAdNetwork != null) {
			NullAdNetwork overlay = nullAdNetwork;
		}
		if (appLovinOverlay != null) {
			AppLovinOverlay overlay = appLovinOverlay;
		}
		if (nullOverlayThree != null) {
			NullOverlayThree overlay = nullOverlayThree;
		}
		if (nullOverlayFour != null) {
			NullOverlayFour overlay = nullOverlayFour;
		}
		if (startAppOverlay != null) {
			StartAppOverlay overlay = startAppOverlay;
		}
	}	
	
	// Only reads the created overlays; nothing is called on them
	static void checkOverlaysAgain() {
		if (adMobOverlay != null) {
			AdMobOverlay overlay = adMobOverlay;
		}
		if (facebookOverlay != null) {
			FacebookOverlay overlay = facebookOverlay;
		}
		if (nullBannerAdapter != null) {
			NullBannerAdapter overlay = nullBannerAdapter;
		}
		if (nullInterstitialAdapter != null) {
			NullInterstitialAdapter overlay = nullInterstitialAdapter;
		}
		if (nullOverlayOne != null) {
			NullOverlayOne overlay = nullOverlayOne;
		}
		if (millennialMediaOverlay != null) {
			MillennialMediaOverlay overlay = millennialMediaOverlay;
		}
		if (leadBoltOverlay != null) {
			LeadBoltOverlay overlay = leadBoltOverlay;
		}
		if (disabledFeature != null) {
			DisabledFeature overlay = disabledFeature;
		}
		if (nullOverlayTwo != null) {
			NullOverlayTwo overlay = nullOverlayTwo;
		}
		if (adZerkOverlay != null) {
			AdZerkOverlay overlay = adZerkOverlay;
		}
		if (nullAdNetwork != null) {
			NullAdNetwork overlay = nullAdNetwork;
		}
		if (appLovinOverlay != null) {
			AppLovinOverlay overlay = appLovinOverlay;
		}
		if (nullOverlayThree != null) {
			NullOverlayThree overlay = nullOverlayThree;
		}
		if (nullOverlayFour != null) {
			NullOverlayFour overlay = nullOverlayFour;
		}
		if (startAppOverlay != null) {
			StartAppOverlay overlay = startAppOverlay;
		}
	}
}
