// Stand-in for Google Mobile Ads' reward.RewardedVideoAd (the SDK is not served here): only the
// members this project calls. No network: a load with a non-empty ad unit id succeeds, an empty
// one fails. show runs opened → started; the video then stays on screen until a run, as a user
// would, calls finishShownAd() (completed → rewarded → closed) or closeShownAd()
// (closed early, no reward). All callbacks are posted to the main looper.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    /** Error code passed to onRewardedVideoAdFailedToLoad when there is no ad unit id. */
    public static final int ERROR_NO_AD_UNIT_ID = 1;

    private volatile RewardedVideoAdListener listener;
    private volatile boolean loaded;
    /** The video on screen: show() puts it there, closeShownAd() takes it away. */
    private static volatile RewardedVideoAd shown;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final boolean ok = !TextUtils.isEmpty(adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                loaded = ok;
                RewardedVideoAdListener l = listener;
                if (l == null) return;
                if (ok) {
                    l.onRewardedVideoAdLoaded();
                } else {
                    l.onRewardedVideoAdFailedToLoad(ERROR_NO_AD_UNIT_ID);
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
                RewardedVideoAdListener l = listener;
                if (l != null) l.onRewardedVideoAdOpened();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = listener;
                if (l != null) l.onRewardedVideoStarted();
            }
        });
    }

    /** The run's user watches the video on screen to its end: completed, rewarded, closed. */
    public static void finishShownAd() {
        final RewardedVideoAd ad = shown;
        if (ad == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = ad.listener;
                if (l != null) l.onRewardedVideoCompleted();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = ad.listener;
                if (l != null) l.onRewarded(new RewardItem());
            }
        });
        closeShownAd();
    }

    /** The run's user closes the video on screen (before its end: no reward). */
    public static void closeShownAd() {
        final RewardedVideoAd ad = shown;
        if (ad == null) return;
        shown = null;
        post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = ad.listener;
                if (l != null) l.onRewardedVideoAdClosed();
            }
        });
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
