// Stand-in for the MoPub SDK's MoPubRewardedVideoManager (the SDK is not served here): only the members this project
// calls. It holds the one rewarded-video listener that MoPubRewardedVideos reports to.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubRewardedVideoManager {
    static MoPubRewardedVideoListener listener;

    public static void init(Activity activity) {
    }

    public static void setVideoListener(MoPubRewardedVideoListener videoListener) {
        listener = videoListener;
    }
}
