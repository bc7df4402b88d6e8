/*
 * Adapts the Playable reward ad on the calling thread. Each load fetches the SDK's
 * PlayableRewardAd for the stored context and placement id, attaches the listener, sets debug mode
 * from LoadConfig and requests an ad. The listener sends load results to the LoadCallback and
 * display events to the inherited listener. Each getInstance call returns a new adapter holding
 * its context.
 */
package com.up.ads.reward.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.sw.playablead.app.PlayableRewardAd;
import com.sw.playablead.app.PlayableRewardListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.load.config.LoadConfig;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.AdSdkChecker;

public class PlayableRewardAdapter extends BaseRewardAdapter {

    private PlayableRewardAd rewardAd;
    /**
     * Context from getInstance, passed to the SDK on every load.
     */
    private Context context;
    private LoadCallback callback;

    public static PlayableRewardAdapter getInstance(Context context) {
        return new PlayableRewardAdapter(context);
    }

    private PlayableRewardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.PLAYABLEADS.getKey();
    }

    @Override
    public void load(LoadCallback callback){
        if (config == null) {
            return;
        }
        // With no config or no placementId, load returns without calling the callback.
        if (TextUtils.isEmpty(config.placementId)) {
            LogHelper.w("PlayableAdsRewardAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        this.callback = callback;

        // Fetched anew on each load, replacing any earlier reference.
        rewardAd = PlayableRewardAd.getInstance(context, config.placementId, UPAdsSdk.sIsIpForeign);
        rewardAd.setAdListener(adListener);

        //set debug here
        rewardAd.setDebug(LoadConfig.getInstance().getExpireTime() > 0);

        markLoadStart();

        // There is no try/catch here, so an exception from the SDK reaches the caller of load
        // rather than the callback.
        rewardAd.load();
    }

    @Override
    public boolean isReady() {
        return (rewardAd != null && rewardAd.isReady() && AdSdkChecker.isPlayableAdsReady());
    }

    @Override
    public void show() {
        if (isReady()) {
            // Throws from the SDK during show are swallowed. When the ad is not ready, nothing is
            // shown.
            try {
                rewardAd.show();
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public void destroy() {

        if (rewardAd != null) {
            // The listener is detached before the SDK destroy call so no events arrive afterwards.
            rewardAd.setAdListener(null);
            rewardAd.destroy();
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

            PlayableRewardAdapter.super.markLoaded();
            if (callback != null) {
                callback.onLoaded(config.buildPlacementKey());
            }
        }

        @Override
        public void onAdLoadFailed() {
            LogHelper.d("Video failed callback from " + getType());
            if (callback != null) {
                callback.onError(config.buildPlacementKey(),
                        "PlayableAdsRewardAdapter failed ");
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
