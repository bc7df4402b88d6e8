// Stand-in for the playable ad SDK's PlayableRecommendedAd entry class (the SDK is not served here): only the members
// this project calls. init records the app id the recommended ads then load with.
package com.sw.playablead.app;

import android.content.Context;

public class PlayableRecommendedAd {
    /** SDK version, read by reflection. */
    public static final String VERSION_NAME = "2.6.0";

    private static volatile String appId;

    public static void init(Context context, String id, boolean ipForeign) {
        appId = id;
    }

    public static PlayableRecommendedInterstitialAd newIlAd() {
        return new PlayableRecommendedInterstitialAd();
    }

    public static PlayableRecommendedRewardAd newRdAd() {
        return new PlayableRecommendedRewardAd();
    }

    static String appId() {
        return appId;
    }
}
