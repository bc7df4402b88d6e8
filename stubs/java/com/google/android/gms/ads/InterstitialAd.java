// Stand-in for Google Mobile Ads' InterstitialAd (the SDK is not served here): only the members
// this project calls. No network: a load with a non-empty ad unit id succeeds, an empty one fails.
// show() opens the ad, which stays on screen until a run calls clickShownAd()/closeShownAd() as a
// user would. Callbacks are posted to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {
    /** Error code passed to onAdFailedToLoad when there is no ad unit id. */
    public static final int ERROR_NO_AD_UNIT_ID = 1;

    private volatile String adUnitId;
    private volatile AdListener listener;
    private volatile boolean loaded;
    /** The ad on screen: show() puts it there, closeShownAd() takes it away. */
    private static volatile InterstitialAd shown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Missing unit id fails the load; the real InterstitialAd throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        final boolean ok = !TextUtils.isEmpty(adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                loaded = ok;
                AdListener l = listener;
                if (l == null) return;
                if (ok) {
                    l.onAdLoaded();
                } else {
                    l.onAdFailedToLoad(ERROR_NO_AD_UNIT_ID);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        shown = this;
        post(new Runnable() {
            @Override
            public void run() {
                AdListener l = listener;
                if (l != null) l.onAdOpened();
            }
        });
    }

    /** The run's user clicks the ad on screen: it leaves the app, as a real click does. */
    public static void clickShownAd() {
        final InterstitialAd ad = shown;
        if (ad == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                AdListener l = ad.listener;
                if (l != null) l.onAdLeftApplication();
            }
        });
    }

    /** The run's user closes the ad on screen. */
    public static void closeShownAd() {
        final InterstitialAd ad = shown;
        if (ad == null) return;
        shown = null;
        post(new Runnable() {
            @Override
            public void run() {
                AdListener l = ad.listener;
                if (l != null) l.onAdClosed();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
