/*
 * Adapts a nend rewarded video to the reward adapter interface. Each getInstance call creates a
 * new adapter, but only for an Activity context, which is kept for showing. load reports an
 * already loaded ad at once; otherwise it creates or reuses a NendAdRewardedVideo built from the
 * slot index and app key and requests an ad. The listener sends load results to the stored
 * LoadCallback and playback events to the inherited listener. Readiness is read from the SDK
 * object, not from local flags.
 */
package com.up.ads.reward.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.AdSdkChecker;

import net.nend.android.NendAdRewardItem;
import net.nend.android.NendAdRewardedListener;
import net.nend.android.NendAdRewardedVideo;
import net.nend.android.NendAdVideo;

public class NendRewardVideoAdapter extends BaseRewardAdapter {

    /**
     * showAd needs an Activity, so the adapter is only built from one.
     */
    private Activity activity;
    /**
     * Created by the first load that has to send a request, and set back to null by destroy so the
     * next load builds a new one.
     */
    private NendAdRewardedVideo rewardedVideo;

    private LoadCallback callback;
    /**
     * Returns null for any context that is not an Activity, so callers must check the result.
     */
    public static NendRewardVideoAdapter getInstance(Context context) {
        if(!(context instanceof Activity)) {
            return null;
        }
        return new NendRewardVideoAdapter(context);
    }

    private NendRewardVideoAdapter(Context context) {
        activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.NEND.getKey();
    }

    @Override
    public void load(LoadCallback callback){
        if (config == null) {
            return;
        }
        // An empty appKey or a slotIndex of 0 counts as unset. In that case load returns without
        // calling the callback.
        if (TextUtils.isEmpty(config.appKey) || config.slotIndex == 0) {
            LogHelper.w("NendRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        // The callback is stored before the ready check so that both branches, and later listener
        // events, report to it.
        this.callback = callback;

        // If an ad is already loaded, success is reported at once with no new request. markAlreadyLoaded
        // is used instead of markLoadStart and markLoaded.
        if (isReady()) {

            markAlreadyLoaded();

            // The listener is set again so events from the already loaded ad reach this adapter.
            rewardedVideo.setAdListener(adListener);
            if (this.callback != null) {
                this.callback.onLoaded(config.buildPlacementKey());
            }
        } else {
            // Created once from the configured slot and key. A config change has no effect until
            // destroy clears the object.
            if (rewardedVideo == null) {
                rewardedVideo = new NendAdRewardedVideo(UPAdsSdk.getContext(), config.slotIndex, config.appKey);
            }
            rewardedVideo.setAdListener(adListener);

            markLoadStart();

            rewardedVideo.loadAd();
        }

    }

    @Override
    public boolean isReady() {
        // True only when the ad object exists, the SDK reports it loaded and AdSdkChecker reports
        // nend ready.
        return !(rewardedVideo == null || !rewardedVideo.isLoaded() || !AdSdkChecker.isNendReady());
    }

    @Override
    public void show() {
        // If the ad is not ready, nothing is shown and no callback fires.
        if (isReady()) {
            rewardedVideo.showAd(activity);
        }
    }

    @Override
    public void destroy() {
        if(rewardedVideo!=null) {
            // The listener is detached before release so no callbacks arrive afterwards.
            rewardedVideo.setAdListener(null);
            rewardedVideo.releaseAd();
            rewardedVideo = null;
        }
    }

    @Override
    public void recycleForPreload() {}

    @Override
    public void restoreForPreload() {}

    NendAdRewardedListener adListener = new NendAdRewardedListener() {
        @Override
        public void onLoaded(NendAdVideo nendAdVideo) {
            LogHelper.d("Video loaded callback from " + getType());

            NendRewardVideoAdapter.super.markLoaded();

            if (callback != null) {
                callback.onLoaded(config.buildPlacementKey());
            }
        }

        @Override
        public void onFailedToLoad(NendAdVideo nendAdVideo, int code) {
            LogHelper.d("Video failed callback from " + getType());

            // No local state changes on failure because isReady asks the SDK directly.
            if (callback != null) {
                callback.onError(config.buildPlacementKey(),
                        "NendRewardVideoAdapter failed with code: " + code);
            }
        }

        @Override
        public void onFailedToPlay(NendAdVideo nendAdVideo) {
            // The SDK gives no detail for a play failure, so a fixed message is passed on as an
            // open failure.
            LogHelper.w("Video open fail callback from " + getType());

            if (listener != null) {
                listener.onAdOpenFailed("Nend Video callback no message");
            }
        }

        @Override
        public void onShown(NendAdVideo nendAdVideo) {
        }

        @Override
        public void onCompleted(NendAdVideo nendAdVideo) {
        }

        @Override
        public void onClosed(NendAdVideo nendAdVideo) {
            LogHelper.d("Video closed callback from " + getType());
            if (listener != null) {
                listener.onAdDismissed();
            }
        }

        @Override
        public void onInformationClicked(NendAdVideo nendAdVideo) {

        }

        @Override
        public void onStarted(NendAdVideo nendAdVideo) {
            LogHelper.d("Video opened callback from " + getType());
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onStopped(NendAdVideo nendAdVideo) {
        }

        @Override
        public void onAdClicked(NendAdVideo nendAdVideo) {
            LogHelper.d("Video clicked callback from " + getType());

            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onRewarded(NendAdVideo nendAdVideo, NendAdRewardItem nendAdRewardItem) {
            LogHelper.d("Video rewarded callback from " + getType());

            if (listener != null) {
                listener.onAdRewarded();
            }
        }
    };

}
