// Stand-in for AppLovin's AppLovinSdk (the SDK is not served here): only the members this project
// calls, plus the version field AdSdkChecker reads by reflection. One instance per SDK key (the
// default instance has no key).
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    /** SDK version, read by reflection. */
    public static final String VERSION = "1.0.0-stub";

    private static final Map<String, AppLovinSdk> INSTANCES = new HashMap<>();

    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk() {
    }

    /**
     * Context ignored here; the real SDK reads its key from the manifest.
     */
    public static AppLovinSdk getInstance(Context context) {
        return instanceFor("");
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return instanceFor(sdkKey == null ? "" : sdkKey);
    }

    private static synchronized AppLovinSdk instanceFor(String key) {
        AppLovinSdk sdk = INSTANCES.get(key);
        if (sdk == null) {
            sdk = new AppLovinSdk();
            INSTANCES.put(key, sdk);
        }
        return sdk;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
