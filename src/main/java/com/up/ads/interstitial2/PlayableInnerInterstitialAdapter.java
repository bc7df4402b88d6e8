/*
 * Loads and shows a recommended playable interstitial from the playable ad library. load checks
 * config.appId, then on a thread pool initializes the library with that id and loads an ad object
 * that is created once and kept across loads. adListener turns library events into load callbacks
 * and listener events. destroy detaches the listener and drops the ad, so the next load creates a
 * new one.
 */
package com.up.ads.interstitial2;

import android.content.Context;
import android.text.TextUtils;

import com.sw.playablead.app.PlayableAdListener;
import com.sw.playablead.app.PlayableRecommendedAd;
import com.sw.playablead.app.PlayableRecommendedInterstitialAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.util.AdSdkChecker;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.tool.LogHelper;
import com.up.ads.common.util.TaskRunner;

public class PlayableInnerInterstitialAdapter extends BaseInterstitialAdapter {
    /**
     * The listener reads this field when events arrive, so results go to the latest load's
     * callback.
     */
    private LoadCallback callback;
    private PlayableRecommendedInterstitialAd recommendedAd;

    public static PlayableInnerInterstitialAdapter create(Context context) {
        return new PlayableInnerInterstitialAdapter(context);
    }

    /**
     * The context is not kept; the library gets UPAdsSdk's context instead.
     */
    private PlayableInnerInterstitialAdapter(Context context) {

    }

    @Override
    public String getType() {
        return AdNetwork.PLAYABLEADS_INNER.getKey();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        if (config == null) {
            return;
        }

        // A missing app id only logs a warning and returns, with no load callback.
        if (TextUtils.isEmpty(config.appId)) {
            LogHelper.w("PlayableInnerInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        callback = loadCallback;
        // Loading runs off the caller's thread; any Throwable from init or load is reported as a
        // load error instead of escaping the pool task.
        TaskRunner.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    loadAd();
                } catch (Throwable throwable) {
                    if (callback != null) {
                        callback.onError(config.buildPlacementKey(), "PlayableInnerInterstitialAdapter failed with throwable: " + throwable.getMessage());
                    }
                }
            }
        });
    }

    private void loadAd() {
        // init runs on every load, with the app id and the foreign-IP flag from UPAdsSdk.
        PlayableRecommendedAd.init(UPAdsSdk.getContext(), config.appId, UPAdsSdk.sIsIpForeign);
        if (recommendedAd == null) {
            recommendedAd = PlayableRecommendedAd.newIlAd();
        }
        // The listener is attached again on every load, which also covers an ad object reused from
        // an earlier load.
        recommendedAd.setAdListener(adListener);
        super.logRequest();
        recommendedAd.load();
    }

    @Override
    public boolean isReady() {
        // The ad object, its own ready state and the SDK check must all hold.
        return recommendedAd != null && recommendedAd.isReady() && AdSdkChecker.isPlayableAdsInnerReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            recommendedAd.show();
        }
    }

    @Override
    public void destroy() {
        if (recommendedAd != null) {
            // Only the listener is detached and the reference dropped; no library destroy call is
            // made for this ad.
            recommendedAd.setAdListener(null);
            recommendedAd = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    PlayableAdListener adListener = new PlayableAdListener() {
        @Override
        public void onAdLoaded() {
            LogHelper.d("Interstitial loaded callback from " + getType());
            if (callback != null) {
                callback.onLoaded(config.buildPlacementKey());
            }
        }

        @Override
        public void onAdLoadFailed() {
            LogHelper.d("Interstitial failed callback from " + getType());
            if (callback != null) {
                callback.onError(config.buildPlacementKey(), "PlayableInnerInterstitialAdapter failed ");
            }
        }

        @Override
        public void onAdClicked() {
            LogHelper.d("Interstitial clicked callback from " + getType());
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            LogHelper.d("Interstitial closed callback from " + getType());
            if (listener != null) {
                listener.onAdDismissed();
            }
        }

        @Override
        public void onAdDisplayed() {
            LogHelper.d("Interstitial opened callback from " + getType());
            if (listener != null) {
                listener.onAdOpened();
            }
        }
    };
}
