/*
 * Wraps the Google Mobile Ads rewarded video API as a reward adapter. load builds an AdRequest
 * whose extras depend on privacy consent and child status, then a background task initializes
 * MobileAds, gets the shared RewardedVideoAd, attaches the listener and requests an ad. The
 * listener sends load results to the LoadCallback from the latest load call, and sends display
 * events to the inherited listener. The loading and loaded flags are shared between load, isReady
 * and the listener. getInstance keeps one shared adapter.
 */
package com.up.ads.reward.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.AdSdkChecker;

public class AdmobRewardVideoAdapter extends BaseRewardAdapter {

    /**
     * Created on the first getInstance call; the context passed to later calls is ignored.
     */
    private static AdmobRewardVideoAdapter instance;
    /**
     * Stays null until the first load task runs, so isReady is false before then; after that the
     * same object is reused by every load.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Context from the first getInstance call, used for the consent check and for destroy.
     */
    private Context context;
    /**
     * Cleared when each load starts and on open, close and load failure; set only by the loaded
     * callback. isReady reads it unless the SDK's own loaded state is selected.
     */
    private boolean loaded = false;
    private boolean loading = false;
    /**
     * Replaced on every load that passes the config checks, even one that then returns because a
     * request is in flight, so the newer caller receives the result of the earlier request.
     */
    private LoadCallback callback;

    /**
     * Double-checked creation under the class lock, so concurrent first calls build one adapter.
     */
    public static AdmobRewardVideoAdapter getInstance(Context context) {
        if (instance == null) {
            synchronized (AdmobRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new AdmobRewardVideoAdapter(context);
                }
            }
        }
        return instance;
    }

    @Override
    public String getType() {
        return AdNetwork.ADMOB.getKey();
    }

    private AdmobRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void load(LoadCallback callback) {
        // With no config, or no adUnitId below, load returns without calling the callback.
        if (config == null) {
            return;
        }
        if (TextUtils.isEmpty(config.adUnitId)) {
            LogHelper.w("AdmobRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        this.callback = callback;
        // Only one request is in flight at a time. The listener's loaded and failed-to-load
        // callbacks, and a throw in the load task, clear loading.
        if(loading) {
            return;
        }

        Bundle extras = new Bundle();
        extras.putBoolean("_noRefresh", true);
        // "npa" set to "1" asks AdMob for non-personalized ads when the user has not accepted the
        // privacy info.
        if(!AccessPrivacyInfoManager.isPrivacyInfoAccepted(context)){
            extras.putString("npa", "1");
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        // For child users, ad content is limited to the "G" rating and the request is tagged for
        // child-directed treatment.
        if(UPAdsSdk.isChild()){
            extras.putString("max_ad_content_rating", "G");
            builder.tagForChildDirectedTreatment(true);
        }
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        final AdRequest adRequest = builder.build();
        // The flags are set before the task is queued, so a second load made before the task runs
        // already sees loading and returns.
        loaded = false;
        loading = true;
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // MobileAds is initialized only when an appId is configured. Otherwise the ad
                    // is requested without this call.
                    if(!TextUtils.isEmpty(config.appId)) {
                        MobileAds.initialize(UPAdsSdk.getContext(), config.appId);
                    }
                    if (rewardedVideoAd == null) {
                        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(UPAdsSdk.getContext());
                    }

                    // The listener is attached before loadAd so the result of this request reaches
                    // this adapter.
                    rewardedVideoAd.setRewardedVideoAdListener(adListener);

                    markLoadStart();

                    rewardedVideoAd.loadAd(config.adUnitId, adRequest);
                } catch (Throwable e) {
                    // A throw anywhere in the task clears loading, so later loads are not blocked,
                    // and is reported to the callback as a load error.
                    loading = false;
                    if (AdmobRewardVideoAdapter.this.callback != null) {
                        AdmobRewardVideoAdapter.this.callback.onError(config.buildPlacementKey(),
                                "AdmobRewardVideoAdapter failed with throwable: " + e.getMessage());
                    }
                }
            }
        });

    }

    @Override
    public boolean isReady() {
        // Readiness comes from either the SDK's isLoaded or the local loaded flag. Both paths also
        // require AdSdkChecker to report AdMob ready.
        if(TaskRunner.useSdkLoadedState()) {
            return !(rewardedVideoAd == null || !rewardedVideoAd.isLoaded() || !AdSdkChecker.isAdMobReady());
        }
        return !(rewardedVideoAd == null || !loaded || !AdSdkChecker.isAdMobReady());
    }

    @Override
    public void show() {
        // If the ad is not ready, nothing is shown and no callback fires.
        if (isReady()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void destroy() {
        try {
            // Errors thrown here are swallowed. The reference is kept, so a later load reuses the
            // same object.
            rewardedVideoAd.destroy(context);
        } catch (Throwable ignore) {}
    }

    @Override
    public void recycleForPreload() {}

    @Override
    public void restoreForPreload() {}

    RewardedVideoAdListener adListener = new RewardedVideoAdListener() {

        @Override
        public void onRewardedVideoAdLoaded() {
            LogHelper.d("Video loaded callback from " + getType());

            AdmobRewardVideoAdapter.super.markLoaded();
            loaded = true;
            loading = false;

            if (callback != null) {
                callback.onLoaded(config.buildPlacementKey());
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            LogHelper.d("Video opened callback from " + getType());
            // Clearing loaded on open makes isReady false on the flag path, so the same ad is not
            // shown twice.
            loaded = false;
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            LogHelper.d("Video closed callback from " + getType());
            loaded = false;
            if (listener != null) {
                listener.onAdDismissed();
            }
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            LogHelper.d("Video onRewarded callback from " + getType());

            if (listener != null) {
                listener.onAdRewarded();
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            // Leaving the application is reported to the listener as a click.
            LogHelper.d("Video clicked callback from " + getType());

            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            // Both flags are cleared so the next load sends a new request.
            loading = false;
            loaded = false;
            if (callback != null) {
                callback.onError(config.buildPlacementKey(),
                        "AdmobRewardVideoAdapter failed with code: " + errorCode);
            }
        }

        @Override
        public void onRewardedVideoCompleted() {

        }

    };
}
