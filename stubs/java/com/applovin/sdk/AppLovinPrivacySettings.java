// Stand-in for AppLovin's AppLovinPrivacySettings (the SDK is not served here): only the members
// this project calls. The stand-in serves the same ads whatever is set, so the calls are no-ops.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    /**
     * The real SDK keeps these flags and applies them to ad requests.
     */
    public static void setIsAgeRestrictedUser(boolean ageRestricted, Context context) {
    }

    public static void setHasUserConsent(boolean hasConsent, Context context) {
    }
}
