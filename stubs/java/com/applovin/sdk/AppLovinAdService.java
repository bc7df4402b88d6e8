// Stand-in for AppLovin's AppLovinAdService (the SDK is not served here): only the members this
// project calls. No network: loadNextAd always delivers an ad (with no zone); loadNextAdForZoneId
// delivers one for a non-empty zone id and fails for an empty one. Callbacks are posted to the
// main looper.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLovinAdService {
    /** Error code passed to failedToReceiveAd when there is no zone id. */
    public static final int ERROR_NO_ZONE_ID = 204;

    AppLovinAdService() {
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        deliver(new StandInAd(""), listener);
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        deliver(TextUtils.isEmpty(zoneId) ? null : new StandInAd(zoneId), listener);
    }

    private static void deliver(final AppLovinAd ad, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (ad != null) {
                    listener.adReceived(ad);
                } else {
                    listener.failedToReceiveAd(ERROR_NO_ZONE_ID);
                }
            }
        });
    }

    private static final class StandInAd implements AppLovinAd {
        private final String zoneId;

        StandInAd(String zoneId) {
            this.zoneId = zoneId;
        }

        @Override
        public String getZoneId() {
            return zoneId;
        }
    }
}
