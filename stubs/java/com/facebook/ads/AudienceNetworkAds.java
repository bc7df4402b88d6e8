// Stand-in for Facebook Audience Network's AudienceNetworkAds (the SDK is not served here): only
// the members this project calls, plus the version field AdSdkChecker reads by reflection.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /** SDK version, read by reflection. */
    public static final String VERSION_NAME = "1.0.0-stub";

    private static volatile boolean initialized;

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    /**
     * Immediate; the real SDK initializes asynchronously.
     */
    public static void initialize(Context context) {
        initialized = true;
    }
}
