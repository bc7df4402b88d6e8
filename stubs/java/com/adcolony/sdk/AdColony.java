// Stand-in for the AdColony SDK's AdColony class (the SDK is not served here): only the members this project calls.
// No network: a request for a non-empty zone is filled, an empty one is not; callbacks are posted to the main looper.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AdColony {
    /** Version reported by getSDKVersion. */
    public static final String VERSION_NAME = "4.1.4";

    /** Succeeds when an Activity and a non-empty app id are given. */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        // Options and zone ids are ignored here, while the real AdColony registers the given
        // zones.
        return activity != null && !TextUtils.isEmpty(appId);
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener,
                                              AdColonyAdOptions options) {
        if (listener == null) return false;
        final boolean filled = !TextUtils.isEmpty(zoneId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (filled) {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                }
            }
        });
        return true;
    }

    public static String getSDKVersion() {
        return VERSION_NAME;
    }
}
