// Stand-in for Google Mobile Ads' rewarded.RewardedAd (the SDK is not served here): only the
// members this project calls. No network: a load with a non-empty ad unit id succeeds, an empty
// one fails. show runs opened, or reports a failed show when nothing is loaded; the ad then stays
// on screen until a run, as a user would, calls finishShownAd() (earned reward → closed) or
// closeShownAd() (closed early, no reward). All callbacks are posted to the main looper.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    /** Error code passed to onRewardedAdFailedToLoad when there is no ad unit id. */
    public static final int ERROR_NO_AD_UNIT_ID = 1;
    /** Error code passed to onRewardedAdFailedToShow when no ad is loaded. */
    public static final int ERROR_NOT_READY = 2;

    private final String adUnitId;
    private volatile boolean loaded;
    /** Callback of the ad on screen: show() sets it, closeShownAd() clears it. */
    private static volatile RewardedAdCallback shownCallback;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        final boolean ok = !TextUtils.isEmpty(adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                loaded = ok;
                if (callback == null) return;
                if (ok) {
                    callback.onRewardedAdLoaded();
                } else {
                    callback.onRewardedAdFailedToLoad(ERROR_NO_AD_UNIT_ID);
                }
            }
        });
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        boolean wasLoaded = loaded;
        loaded = false;
        if (callback == null) return;
        if (!wasLoaded) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onRewardedAdFailedToShow(ERROR_NOT_READY);
                }
            });
            return;
        }
        shownCallback = callback;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdOpened();
            }
        });
    }

    /** The run's user watches the ad on screen to its end: earned reward, then closed. */
    public static void finishShownAd() {
        final RewardedAdCallback callback = shownCallback;
        if (callback == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onUserEarnedReward(new RewardItem());
            }
        });
        closeShownAd();
    }

    /** The run's user closes the ad on screen (before its end: no reward). */
    public static void closeShownAd() {
        final RewardedAdCallback callback = shownCallback;
        if (callback == null) return;
        shownCallback = null;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdClosed();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
