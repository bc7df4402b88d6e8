// Stand-in for Google Mobile Ads' MobileAds (the SDK is not served here): only the members this
// project calls. Nothing is initialized and no network is used.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /** Version reported by getVersionString(). */
    public static final String VERSION = "1.0.0-stub";

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        // nothing to set up in the stand-in
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }

    public static String getVersionString() {
        return VERSION;
    }
}
