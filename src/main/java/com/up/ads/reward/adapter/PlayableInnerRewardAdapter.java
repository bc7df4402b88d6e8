/*
 * Adapts the Playable recommended reward ad. getInstance always returns a new adapter and ignores
 * its context. load runs on a TaskRunner task: it initializes the SDK with the placement id and
 * the foreign-IP flag, creates the reward ad once, attaches the listener and requests an ad. Any
 * throw in that task is reported to the callback. Readiness comes from the SDK object and
 * AdSdkChecker, and the listener sends results and display events onward.
 */
package com.up.ads.reward.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.sw.playablead.app.PlayableRecommendedAd;
import com.sw.playablead.app.PlayableRecommendedRewardAd;
import com.sw.playablead.app.PlayableRewardListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.AdSdkChecker;

public class PlayableInnerRewardAdapter extends BaseRewardAdapter {

    /**
     * Created by the first load task, and set back to null by destroy.
     */
    private PlayableRecommendedRewardAd rewardAd;
    private LoadCallback callback;

    /**
     * The context is unused; each call returns a separate adapter.
     */
    public static PlayableInnerRewardAdapter getInstance(Context context) {
        return new PlayableInnerRewardAdapter();
    }

    @Override
    public String getType() {
        return AdNetwork.PLAYABLEADS_INNER.getKey();
    }

    @Override
    public void load(LoadCallback callback){
        if (config == null) {
            return;
        }

        // With no config or no placementId, load returns without calling the callback.
        if (TextUtils.isEmpty(config.placementId)) {
            LogHelper.w("PlayableInnerAdsRewardAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        this.callback = callback;

        // There is no in-flight guard, so each call queues another init and load.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    markLoadStart();

                    initAndLoad();

                } catch (Throwable e) {
                    if (PlayableInnerRewardAdapter.this.callback != null) {
                        PlayableInnerRewardAdapter.this.callback.onError(config.buildPlacementKey(),
                                "PlayableInnerAdsRewardAdapter failed with throwable: " + e.getMessage());
                    }
                }
            }
        });
    }

    private void initAndLoad() {
        // init runs on every load, not only the first.
        PlayableRecommendedAd.init(UPAdsSdk.getContext(), config.placementId, UPAdsSdk.sIsIpForeign);
        if (rewardAd == null) {
            rewardAd = PlayableRecommendedAd.newRdAd();
        }
        rewardAd.setAdListener(adListener);
        rewardAd.load();
    }

    @Override
    public boolean isReady() {
        return (rewardAd != null && rewardAd.isReady() && AdSdkChecker.isPlayableAdsInnerReady());
    }

    @Override
    public void show() {
        // Throws from the SDK during show are swallowed, and nothing is shown when the ad is not
        // ready.
        try {
            if (isReady()) {
                rewardAd.show();
            }
        } catch (Throwable ignore) {}
    }

    @Override
    public void destroy() {

        // Only the listener is detached and the reference dropped; no SDK release call is made
        // here.
        if (rewardAd != null) {
            rewardAd.setAdListener(null);
            rewardAd = null;
        }
    }

    @Override
    public void recycleForPreload() {}

    @Override
    public void restoreForPreload() {}

    PlayableRewardListener adListener = new PlayableRewardListener() {
        @Override
        public void onAdLoaded() {
            LogHelper.d("Video loaded callback from " + getType());

            PlayableInnerRewardAdapter.super.markLoaded();
            if (callback != null) {
                callback.onLoaded(config.buildPlacementKey());
            }
        }

        @Override
        public void onAdLoadFailed() {
            // The SDK gives no reason, so the error message carries none.
            LogHelper.d("Video failed callback from " + getType());

            if (callback != null) {
                callback.onError(config.buildPlacementKey(),
                        "PlayableInnerAdsRewardAdapter failed ");
            }
        }

        @Override
        public void onAdDisplayed() {
            LogHelper.d("Video opened callback from " + getType());
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed() {
            LogHelper.d("Video closed callback from " + getType());

            if (listener != null) {
                listener.onAdDismissed();
            }
        }

        @Override
        public void onAdReward() {
            LogHelper.d("Video rewarded callback from " + getType());

            if (listener != null) {
                listener.onAdRewarded();
            }
        }

        @Override
        public void onAdNoReward(String s) {}

        @Override
        public void onAdClicked() {
            LogHelper.d("Video clicked callback from " + getType());

            if (listener != null) {
                listener.onAdClicked();
            }
        }
    };

}
