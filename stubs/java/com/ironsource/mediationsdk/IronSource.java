// Stand-in for the ironSource SDK's IronSource class (the SDK is not served here): only the demand-only members this
// project calls. No network. Interstitial: loading a non-empty instance posts onInterstitialAdReady, an empty one
// onInterstitialAdLoadFailed. Rewarded video has no load call, as in the SDK: initISDemandOnly for REWARDED_VIDEO with
// a non-empty app key announces availability of each rewarded instance set up for that app key (NetworkDashboard: the
// game's ad config's ironsource reward and ironsource_reward_interstitial units with this app key, "0" where the unit
// names none), and from then on every non-empty instance is available;
// a shown instance is unavailable until it re-caches after close. Callbacks are posted to the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.adnetwork.AdType;
import com.up.stub.NetworkDashboard;

import java.util.HashSet;
import java.util.Set;

public class IronSource {
    /** Version reported by IronSourceUtils.getSDKVersion. */
    public static final String VERSION_NAME = "6.16.0";

    public enum AD_UNIT {
        INTERSTITIAL,
        REWARDED_VIDEO
    }

    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedListener;
    private static IronSourceSegment segment;
    private static boolean consent;
    private static boolean rewardedStarted;
    private static boolean rewardedCached;
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> showingRewarded = new HashSet<>();

    public static void setSegment(IronSourceSegment s) {
        segment = s;
    }

    /**
     * Stored but never read here; the real SDK passes consent on to its networks.
     */
    public static void setConsent(boolean c) {
        consent = c;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void initISDemandOnly(Activity activity, final String appKey, AD_UNIT... adUnits) {
        if (TextUtils.isEmpty(appKey) || adUnits == null) return;
        for (AD_UNIT unit : adUnits) {
            if (unit == AD_UNIT.REWARDED_VIDEO && !rewardedStarted) {
                rewardedStarted = true;
                for (String instanceId : NetworkDashboard.ids(
                        ad -> appKey.equals(ad.appKey) && (AdNetwork.IRONSOURCE_R.getKey().equals(ad.networkName)
                                || AdNetwork.IRONSOURCE.getKey().equals(ad.networkName) && ad.adType == AdType.REWARDVIDEO),
                        ad -> TextUtils.isEmpty(ad.instanceId) ? "0" : ad.instanceId)) {
                    postAvailability(instanceId, true);
                }
            }
        }
    }

    public static void loadISDemandOnlyInterstitial(final String instanceId) {
        final boolean ok = !TextUtils.isEmpty(instanceId);
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) readyInterstitials.add(instanceId);
                ISDemandOnlyInterstitialListener l = interstitialListener;
                if (l == null) return;
                if (ok) l.onInterstitialAdReady(instanceId);
                else l.onInterstitialAdLoadFailed(instanceId, new IronSourceError(510, "No instance id"));
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return instanceId != null && readyInterstitials.contains(instanceId);
    }

    /**
     * Opens, succeeds and closes in one go; the real interstitial stays up until the user closes
     * it.
     */
    public static void showISDemandOnlyInterstitial(final String instanceId) {
        final boolean ready = isISDemandOnlyInterstitialReady(instanceId);
        readyInterstitials.remove(instanceId);
        post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyInterstitialListener l = interstitialListener;
                if (l == null) return;
                if (!ready) {
                    l.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
                    return;
                }
                l.onInterstitialAdOpened(instanceId);
                l.onInterstitialAdShowSucceeded(instanceId);
                l.onInterstitialAdClosed(instanceId);
            }
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return rewardedCached && !TextUtils.isEmpty(instanceId) && !showingRewarded.contains(instanceId);
    }

    /**
     * Opened, rewarded and closed at once with no viewing, unlike the real SDK, which waits for
     * the user.
     */
    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        final boolean available = isISDemandOnlyRewardedVideoAvailable(instanceId);
        if (available) showingRewarded.add(instanceId);
        post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyRewardedVideoListener l = rewardedListener;
                if (!available) {
                    if (l != null) l.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
                    return;
                }
                if (l != null) {
                    l.onRewardedVideoAdOpened(instanceId);
                    l.onRewardedVideoAdRewarded(instanceId, new Placement());
                    l.onRewardedVideoAdClosed(instanceId);
                    l.onRewardedVideoAvailabilityChanged(instanceId, false);
                }
                // Re-cached after close.
                showingRewarded.remove(instanceId);
                postAvailability(instanceId, true);
            }
        });
    }

    private static void postAvailability(final String instanceId, final boolean available) {
        post(new Runnable() {
            @Override
            public void run() {
                if (available) rewardedCached = true;
                ISDemandOnlyRewardedVideoListener l = rewardedListener;
                if (l != null) l.onRewardedVideoAvailabilityChanged(instanceId, available);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
