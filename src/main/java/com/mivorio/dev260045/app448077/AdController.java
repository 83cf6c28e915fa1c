/*
 * Keeps one static reference per ad network and passes the activity lifecycle events create,
 * resume and pause to each network that is not null, in a fixed order. dispatchPrepare and
 * dispatchReset only copy each non-null reference into a local and call nothing on it. As an
 * ActivityViewHandler, attach moves a shared fallback index forward and searches the indices up to
 * maxFallbackIndex for a banner to inflate into the parent view. reset puts that index back to 0.
 * All state is static, so every instance shares one index and one set of network objects.
 */
package com.mivorio.dev260045.app448077;

import android.app.Activity;
import android.view.View;

public final class AdController implements ActivityViewHandler
{
    private static final boolean testMode = false;

    private static final boolean loggingEnabled = false;

    /**
     * slot1 to slot30 are compile-time constants; all of them are -1 except slot7, which is 0.
     */
    private static final int slot1 = -1;

    private static final int slot2 = -1;

    private static final int slot3 = -1;

    private static final int slot4 = -1;

    private static final int slot5 = -1;

    private static final int slot6 = -1;

    private static final int slot7 = 0;

    private static final int slot8 = -1;

    private static final int slot9 = -1;

    private static final int slot10 = -1;

    private static final int slot11 = -1;

    private static final int slot12 = -1;

    private static final int slot13 = -1;

    private static final int slot14 = -1;

    private static final int slot15 = -1;

    private static final int slot16 = -1;

    private static final int slot17 = -1;

    private static final int slot18 = -1;

    private static final int slot19 = -1;

    private static final int slot20 = -1;

    private static final int slot21 = -1;

    private static final int slot22 = -1;

    private static final int slot23 = -1;

    private static final int slot24 = -1;

    private static final int slot25 = -1;

    private static final int slot26 = -1;

    private static final int slot27 = -1;

    private static final int slot28 = -1;

    private static final int slot29 = -1;

    private static final int slot30 = -1;

    private static final boolean initialized = false;

    /**
     * Works out to 9 whichever way testMode is set: max(0, 9) = 9 when it is false and max(1, 9) =
     * 9 when it is true.
     */
    private static final int maxFallbackIndex = Math.max(testMode ? 1 : 0, 9);

    /**
     * Every network reference is checked for null before each use, so a network that was never
     * created is skipped by the dispatch methods.
     */
    private static FirstAdNetwork firstAdNetwork;

    private static SecondAdNetwork secondAdNetwork;

    private static NullBannerAdapter nullBannerAdapter;

    private static NullInterstitialAdapter nullInterstitialAdapter;

    private static FifthAdNetwork fifthAdNetwork;

    private static SixthAdNetwork sixthAdNetwork;

    private static DisabledFeature disabledFeature;

    private static NinthAdNetwork ninthAdNetwork;

    private static TenthAdNetwork tenthAdNetwork;

    private static NullAdNetwork nullAdNetwork;

    private static TwelfthAdNetwork twelfthAdNetwork;

    private static ThirteenthAdNetwork thirteenthAdNetwork;

    private static FourteenthAdNetwork fourteenthAdNetwork;

    private static FifteenthAdNetwork fifteenthAdNetwork;

    /**
     * Created lazily in attach the first time it is chosen, then reused on later calls.
     */
    private static LeadBoltBanner leadBoltBanner;

    /**
     * Shared by all instances. It starts at 0, attach adds one before each search, and reset sets
     * it back to 0.
     */
    private static int fallbackIndex;

    /**
     * The order differs from the field order: leadBoltBanner runs after sixthAdNetwork and before
     * disabledFeature. dispatchResume and dispatchPause use the same order.
     */
    static void dispatchCreate(Activity activity)
    {
        if (firstAdNetwork != null)
        {
            firstAdNetwork.onCreate(activity);
        }
        if (secondAdNetwork != null)
        {
            secondAdNetwork.onCreate(activity);
        }
        if (nullBannerAdapter != null)
        {
            nullBannerAdapter.onCreate(activity);
        }
        if (nullInterstitialAdapter != null)
        {
            nullInterstitialAdapter.onCreate(activity);
        }
        if (fifthAdNetwork != null)
        {
            fifthAdNetwork.onCreate(activity);
        }
        if (sixthAdNetwork != null)
        {
            sixthAdNetwork.onCreate(activity);
        }
        if (leadBoltBanner != null)
        {
            leadBoltBanner.onCreate(activity);
        }
        if (disabledFeature != null)
        {
            disabledFeature.onCreate(activity);
        }
        if (ninthAdNetwork != null)
        {
            ninthAdNetwork.onCreate(activity);
        }
        if (tenthAdNetwork != null)
        {
            tenthAdNetwork.onCreate(activity);
        }
        if (nullAdNetwork != null)
        {
            nullAdNetwork.onCreate(activity);
        }
        if (twelfthAdNetwork != null)
        {
            twelfthAdNetwork.onCreate(activity);
        }
        if (thirteenthAdNetwork != null)
        {
            thirteenthAdNetwork.onCreate(activity);
        }
        if (fourteenthAdNetwork != null)
        {
            fourteenthAdNetwork.onCreate(activity);
        }
        if (fifteenthAdNetwork != null)
        {
            fifteenthAdNetwork.onCreate(activity);
        }
    }

    /**
     * Each branch only assigns a local variable, so calling it changes no network and no field.
     */
    static void dispatchPrepare()
    {
        if (firstAdNetwork != null)
        {
            FirstAdNetwork network = firstAdNetwork;
        }
        if (secondAdNetwork != null)
        {
            SecondAdNetwork network = secondAdNetwork;
        }
        if (nullBannerAdapter != null)
        {
            NullBannerAdapter network = nullBannerAdapter;
        }
        if (nullInterstitialAdapter != null)
        {
            NullInterstitialAdapter network = nullInterstitialAdapter;
        }
        if (fifthAdNetwork != null)
        {
            FifthAdNetwork network = fifthAdNetwork;
        }
        if (sixthAdNetwork != null)
        {
            SixthAdNetwork network = sixthAdNetwork;
        }
        if (leadBoltBanner != null)
        {
            LeadBoltBanner network = leadBoltBanner;
        }
        if (disabledFeature != null)
        {
            DisabledFeature network = disabledFeature;
        }
        if (ninthAdNetwork != null)
        {
            NinthAdNetwork network = ninthAdNetwork;
        }
        if (tenthAdNetwork != null)
        {
            TenthAdNetwork network = tenthAdNetwork;
        }
        if (nullAdNetwork != null)
        {
            NullAdNetwork network = nullAdNetwork;
        }
        if (twelfthAdNetwork != null)
        {
            TwelfthAdNetwork network = twelfthAdNetwork;
        }
        if (thirteenthAdNetwork != null)
        {
            ThirteenthAdNetwork network = thirteenthAdNetwork;
        }
        if (fourteenthAdNetwork != null)
        {
            FourteenthAdNetwork network = fourteenthAdNetwork;
        }
        if (fifteenthAdNetwork != null)
        {
            FifteenthAdNetwork network = fifteenthAdNetwork;
        }
    }

    /**
     * Calls onResume on each non-null network, in the same order as dispatchCreate.
     */
    static void dispatchResume(Activity activity)
    {
        if (firstAdNetwork != null)
        {
            firstAdNetwork.onResume(activity);
        }
        if (secondAdNetwork != null)
        {
            secondAdNetwork.onResume(activity);
        }
        if (nullBannerAdapter != null)
        {
            nullBannerAdapter.onResume(activity);
        }
        if (nullInterstitialAdapter != null)
        {
            nullInterstitialAdapter.onResume(activity);
        }
        if (fifthAdNetwork != null)
        {
            fifthAdNetwork.onResume(activity);
        }
        if (sixthAdNetwork != null)
        {
            sixthAdNetwork.onResume(activity);
        }
        if (leadBoltBanner != null)
        {
            leadBoltBanner.onResume(activity);
        }
        if (disabledFeature != null)
        {
            disabledFeature.onResume(activity);
        }
        if (ninthAdNetwork != null)
        {
            ninthAdNetwork.onResume(activity);
        }
        if (tenthAdNetwork != null)
        {
            tenthAdNetwork.onResume(activity);
        }
        if (nullAdNetwork != null)
        {
            nullAdNetwork.onResume(activity);
        }
        if (twelfthAdNetwork != null)
        {
            twelfthAdNetwork.onResume(activity);
        }
        if (thirteenthAdNetwork != null)
        {
            thirteenthAdNetwork.onResume(activity);
        }
        if (fourteenthAdNetwork != null)
        {
            fourteenthAdNetwork.onResume(activity);
        }
        if (fifteenthAdNetwork != null)
        {
            fifteenthAdNetwork.onResume(activity);
        }
    }

    /**
     * Like dispatchPrepare, it reads each reference into a local and calls nothing on it.
     */
    static void dispatchReset()
    {
        if (firstAdNetwork != null)
        {
            FirstAdNetwork network = firstAdNetwork;
        }
        if (secondAdNetwork != null)
        {
            SecondAdNetwork network = secondAdNetwork;
        }
        if (nullBannerAdapter != null)
        {
            NullBannerAdapter network = nullBannerAdapter;
        }
        if (nullInterstitialAdapter != null)
        {
            NullInterstitialAdapter network = nullInterstitialAdapter;
        }
        if (fifthAdNetwork != null)
        {
            FifthAdNetwork network = fifthAdNetwork;
        }
        if (sixthAdNetwork != null)
        {
            SixthAdNetwork network = sixthAdNetwork;
        }
        if (leadBoltBanner != null)
        {
            LeadBoltBanner network = leadBoltBanner;
        }
        if (disabledFeature != null)
        {
            DisabledFeature network = disabledFeature;
        }
        if (ninthAdNetwork != null)
        {
            NinthAdNetwork network = ninthAdNetwork;
        }
        if (tenthAdNetwork != null)
        {
            TenthAdNetwork network = tenthAdNetwork;
        }
        if (nullAdNetwork != null)
        {
            NullAdNetwork network = nullAdNetwork;
        }
        if (twelfthAdNetwork != null)
        {
            TwelfthAdNetwork network = twelfthAdNetwork;
        }
        if (thirteenthAdNetwork != null)
        {
            ThirteenthAdNetwork network = thirteenthAdNetwork;
        }
        if (fourteenthAdNetwork != null)
        {
            FourteenthAdNetwork network = fourteenthAdNetwork;
        }
        if (fifteenthAdNetwork != null)
        {
            FifteenthAdNetwork network = fifteenthAdNetwork;
        }
    }

    /**
     * Calls onPause on each non-null network, in the same order as dispatchCreate.
     */
    static void dispatchPause(Activity activity)
    {
        if (firstAdNetwork != null)
        {
            firstAdNetwork.onPause(activity);
        }
        if (secondAdNetwork != null)
        {
            secondAdNetwork.onPause(activity);
        }
        if (nullBannerAdapter != null)
        {
            nullBannerAdapter.onPause(activity);
        }
        if (nullInterstitialAdapter != null)
        {
            nullInterstitialAdapter.onPause(activity);
        }
        if (fifthAdNetwork != null)
        {
            fifthAdNetwork.onPause(activity);
        }
        if (sixthAdNetwork != null)
        {
            sixthAdNetwork.onPause(activity);
        }
        if (leadBoltBanner != null)
        {
            leadBoltBanner.onPause(activity);
        }
        if (disabledFeature != null)
        {
            disabledFeature.onPause(activity);
        }
        if (ninthAdNetwork != null)
        {
            ninthAdNetwork.onPause(activity);
        }
        if (tenthAdNetwork != null)
        {
            tenthAdNetwork.onPause(activity);
        }
        if (nullAdNetwork != null)
        {
            nullAdNetwork.onPause(activity);
        }
        if (twelfthAdNetwork != null)
        {
            twelfthAdNetwork.onPause(activity);
        }
        if (thirteenthAdNetwork != null)
        {
            thirteenthAdNetwork.onPause(activity);
        }
        if (fourteenthAdNetwork != null)
        {
            fourteenthAdNetwork.onPause(activity);
        }
        if (fifteenthAdNetwork != null)
        {
            fifteenthAdNetwork.onPause(activity);
        }
    }

    /**
     * The body is empty, so a call has no effect.
     */
    static void clearListeners()
    {
    }

    /**
     * Setting the shared index to 0 makes the next attach search from index 1 again.
     */
    @Override
    public final void reset()
    {
        String message = "resetting mCurrentFallbackIndex from " + fallbackIndex + " to 0";
        fallbackIndex = 0;
    }

    /**
     * A null parent makes the whole call a no-op, and the index does not advance.
     */
    @Override
    public final void attach(Activity activity, View parent)
    {
        if (parent != null)
        {
            View layout;
            String indexMessage = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + fallbackIndex;
            String startMessage = "getNextFallbackNetwork starting from: " + (fallbackIndex + 1);
            AnimatedBanner next = null;
            // The index moves forward before the search, even when nothing is found. For example,
            // 0 becomes 1 and the next call turns 1 into 2. Once the index reaches 9, the next
            // call starts at 10, which is above maxFallbackIndex, so the loop body does not run.
            int i = fallbackIndex + 1;
            fallbackIndex = i;
            // Looks for the next fallback network after the current index
            for (; i <= maxFallbackIndex && next == null; i++)
            {
                // The only selection branch needs both testMode and i == -1. i starts at
                // fallbackIndex + 1, which is at least 1, so with testMode false no network is
                // picked and attach returns at the null check below.
                if (testMode && i == -1)
                {
                    // Records the index of the chosen network so the next search starts after it.
                    fallbackIndex = i;
                    if (leadBoltBanner == null)
                    {
                        leadBoltBanner = new LeadBoltBanner();
                    }
                    next = leadBoltBanner;
                    String choiceMessage = "chose LeadBolt, index: " + i;
                }
            }
            if (next != null)
            {
                // Links the chosen banner to this handler and marks it as shown before any view is
                // inflated.
                next.holder = this;
                next.shown = true;
            }
            // Thanks to short-circuiting, replaceWithLayout is only called when a banner was
            // chosen. A null layout also returns early, so onViewInflated never gets a null view.
            if (next == null || (layout = ViewReplacer.replaceWithLayout(parent, next.getLayoutId())) == null)
            {
                return;
            }
            next.onViewInflated(activity, layout);
        }
    }
}
