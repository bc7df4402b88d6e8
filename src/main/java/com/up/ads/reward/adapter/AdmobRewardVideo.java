/*
 * Loads and shows a Google Mobile Ads rewarded ad for one Activity and maps its events onto the
 * adapter's load callback and listener. load builds an AdRequest whose network extras follow the
 * privacy and child settings. It then creates a fresh RewardedAd on TaskRunner and loads it, and
 * adLoadCallback updates the loaded and loading flags and reports to the latest stored
 * LoadCallback. show plays the ad only while isReady holds, and rewardedCallback forwards open,
 * reward, close and show failure to listener. Opening also starts ForegroundMonitor through
 * trackClick, and its ticks are reported as clicks until the monitor is stopped 1500 ms after
 * close.
 */
package com.up.ads.reward.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.up.ads.UPAdsSdk;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.lifecycle.ForegroundMonitor;
import com.up.ads.strings.HttpConstants;
import com.up.ads.strings2.AdConstants;
import com.up.ads.core.util.EventReporter;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.util.AdSdkChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

import java.net.URLEncoder;
import java.util.HashMap;

public class AdmobRewardVideo extends BaseRewardAdapter {

    private Activity activity;
    private RewardedAd rewardedAd;
    /**
     * True only from a successful load callback until the ad opens, is closed, fails to load or a
     * new load starts, and isReady needs it.
     */
    private boolean loaded = false;
    /**
     * Guards against overlapping requests: while true, load stores the new callback and returns
     * without requesting.
     */
    private boolean loading = false;
    private LoadCallback loadCallback;

    private AdmobRewardVideo(Context context) {
        this.activity = (Activity) context;
    }

    /**
     * Returns null for any context that is not an Activity, because the constructor casts it and
     * both RewardedAd and show use that Activity.
     */
    public static AdmobRewardVideo create(Context context) {
        if (!(context instanceof Activity)) return null;
        return new AdmobRewardVideo(context);
    }

    @Override
    public String getType() {
        return AdNetwork.ADMOB_NEW.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        // A missing config or an empty adUnitId ends the call without any callback, so the caller
        // gets no result.
        if (config == null)
            return;

        if (TextUtils.isEmpty(config.adUnitId)) {
            LogHelper.w("AdmobNewRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }

        // Stored before the loading check, so a load made while a request is in flight redirects
        // that request's result to this newer callback.
        this.loadCallback = callback;
        if (loading)
            return;

        Bundle extras = new Bundle();
        extras.putBoolean("_noRefresh", true);

        // The npa extra is added only when privacy info has not been accepted, and child users
        // also get the G rating extra and the child-directed tag.
        if(!AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity)) {
            extras.putString("npa", "1");
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        if (UPAdsSdk.isChild()) {
            extras.putString("max_ad_content_rating", "G");
            builder.tagForChildDirectedTreatment(true);
        }

        // Keyed by AdMobAdapter.class, so these extras go with the AdMob part of the request.
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        final AdRequest request = builder.build();

        // Set before the task runs, so isReady is false and further loads return early until a
        // load callback, or a throw in the task, clears loading.
        loaded = false;
        loading = true;
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // MobileAds.initialize runs on every load that has an appId and is skipped
                    // entirely when appId is empty.
                    if (!TextUtils.isEmpty(config.appId))
                        MobileAds.initialize(activity, config.appId);
                    // Each load replaces rewardedAd with a new object, so the previous ad can no
                    // longer be reached through isReady and show.
                    AdmobRewardVideo.this.rewardedAd = new RewardedAd(activity, config.adUnitId);
                    markLoadStart();
                    rewardedAd.loadAd(request, adLoadCallback);
                } catch (Throwable e) {
                    loading = false;
                    if (loadCallback != null) {
                        loadCallback.onError(config.buildPlacementKey(), "AdmobNewRewardVideoAdapter failed with throwable: " + e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        boolean isReady = false;
        // All three must hold: an ad object exists, its load succeeded and it has not been opened
        // since, and AdSdkChecker reports AdMob available.
        if (rewardedAd != null && loaded && AdSdkChecker.isAdMobReady()) {
            isReady = true;
        }
        return isReady;
    }

    @Override
    public void show() {
        try {
            if (isReady()) {
                // If show throws, the error is swallowed and the listener hears nothing, not even
                // onAdOpenFailed.
                rewardedAd.show(activity, rewardedCallback);
            }
        } catch (Throwable e) { }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void destroy() {

    }

    RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            // Ad successfully loaded.
            LogHelper.d("Video loaded callback from " + getType());
            // Clearing loading lets the next load issue a request, and setting loaded makes
            // isReady true until the ad opens.
            loading = false;
            loaded = true;
            markLoaded();

            if (loadCallback != null) {
                loadCallback.onLoaded(config.buildPlacementKey());
            }
        }

        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
            // Ad failed to load.
            LogHelper.d("Video failed callback from " + getType());
            loading = false;
            loaded = false;

            if (loadCallback != null) {
                loadCallback.onError(config.buildPlacementKey(), "AdmobNewRewardVideoAdapter failed with code: " + errorCode);
            }
        }
    };

    /**
     * Listener mapping used here: opened → onAdOpened, reward earned → onAdRewarded, click detected
     * in trackClick → onAdClicked, closed → onAdDismissed.
     */
    RewardedAdCallback rewardedCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            // Ad opened.
            LogHelper.d("Video opened callback from " + getType());
            trackClick();
            // Cleared on open so the same ad cannot be shown again, and a new load is needed
            // before isReady returns true.
            loaded = false;
            if (listener != null)
                listener.onAdOpened();
        }

        @Override
        public void onRewardedAdClosed() {
            // Ad closed.
            LogHelper.d("Video closed callback from " + getType());
            loaded = false;
            if (listener != null)
                listener.onAdDismissed();

            // The monitor started in trackClick keeps running for 1500 ms after close and is then
            // stopped from TaskRunner.
            TaskRunner.executeDelayed(new Runnable() {
                @Override
                public void run() {
                    ForegroundMonitor.stop();
                }
            }, 1500);
        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem reward) {
            // User earned reward.
            LogHelper.d("Video rewarded callback from " + getType());
            if (listener != null)
                listener.onAdRewarded();
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            // Ad failed to open.
            LogHelper.w("Video open fail callback from " + getType());
            if (listener != null)
                listener.onAdOpenFailed("Admob_new Video callback with " + errorCode);
        }
    };

    /**
     * Starts ForegroundMonitor at ad open and treats each onTick as a click. The listener gets
     * onAdClicked, and a _NEW_RDA_N_CLICK event carries the URL-encoded placement, the request id
     * and the milliseconds from open to tick. For example, an open at 10000 and a tick at 13500
     * give __open_to_click "3500".
     */
    private void trackClick() {
        final long openTime = System.currentTimeMillis();
        ForegroundMonitor.start(new ForegroundMonitor.ForegroundListener() {
            @Override
            public void onTick(long timeStamp) {
                LogHelper.d("Video clicked by AdClickerHelper " + getType());
                if (listener != null)
                    listener.onAdClicked();
                // add report
                try {
                    HashMap<String, String> args = new HashMap<>();
                    if (config != null) {
                        args.put(AdConstants.PLACEMENT_KEY, URLEncoder.encode(config.placement, HttpConstants.CHARSET));
                    }
                    args.put(AdConstants.REQUEST_ID_KEY, getRequestId());

                    long open2click = timeStamp - openTime;
                    args.put("__open_to_click", "" + open2click);

                    // Any throw while encoding or sending is swallowed after onAdClicked has
                    // already been delivered, so the report never affects the listener.
                    EventReporter.getInstance().event("_NEW_RDA_N_CLICK").params(args).send();
                } catch (Throwable e) {
                }
            }
        });
    }
}
