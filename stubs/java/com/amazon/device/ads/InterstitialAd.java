// Stand-in for Amazon Mobile Ads' InterstitialAd (the SDK is not served here): only the members
// this project calls. No network: a load succeeds when a non-empty app key was set through
// AdRegistration.setAppKey, and fails otherwise. showAd reports the ad expanded over the app, then
// its dismissal. Callbacks are posted to the main looper.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {
    /** Error code passed to onAdFailedToLoad when no app key is set. */
    public static final int ERROR_NO_APP_KEY = 1;

    private volatile AdListener listener;
    private volatile boolean ready;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean ok = !TextUtils.isEmpty(AdRegistration.appKey());
        post(new Runnable() {
            @Override
            public void run() {
                ready = ok;
                AdListener l = listener;
                if (l == null) return;
                if (ok) {
                    l.onAdLoaded(InterstitialAd.this, new AdProperties());
                } else {
                    l.onAdFailedToLoad(InterstitialAd.this, new AdError(ERROR_NO_APP_KEY, "No app key set"));
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        if (!ready) return false;
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                AdListener l = listener;
                if (l == null) return;
                l.onAdExpanded(InterstitialAd.this);
                l.onAdDismissed(InterstitialAd.this);
            }
        });
        return true;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
