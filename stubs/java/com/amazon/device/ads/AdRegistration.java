// Stand-in for Amazon Mobile Ads' AdRegistration (the SDK is not served here): only the members
// this project calls. The app key set here decides whether stand-in loads succeed.
package com.amazon.device.ads;

public class AdRegistration {
    /** Version reported by getVersion(). */
    public static final String VERSION = "1.0.0-stub";

    private static volatile String appKey;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static String getVersion() {
        return VERSION;
    }

    static String appKey() {
        return appKey;
    }
}
