/*
 * Loads and shows Chartboost interstitials for one location held in config.extraTag, on an
 * Activity captured at creation. load either reports an already cached ad at once, or starts the
 * SDK when the shared flag is unset, replays the activity lifecycle calls and asks Chartboost to
 * cache that location. The delegate then reports cache results and failures to the stored
 * LoadCallback and forwards display, click and close events for both interstitials and rewarded
 * video. isReady and show go straight to Chartboost for the same location.
 */
package com.up.ads.interstitial2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.up.ads.adapter.AdListenerHolder;
import com.up.ads.adapter.AdStateListener;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.reward.adapter.ChartboostRewardAdapter;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.AdSdkChecker;

/**
 * Chartboost is driven through static calls. The initialized state is shared with
 * ChartboostRewardAdapter.initialized, and display, click and close events go to the rewarded
 * listener slot in AdListenerHolder.
 */
public class ChartboostInterstitialAdapter extends BaseInterstitialAdapter {
    private LoadCallback loadCallback;
    /**
     * Chartboost's static start, lifecycle and privacy calls all take this Activity.
     */
    private Activity activity;

    public static ChartboostInterstitialAdapter create(Context context) {
        // A non-Activity context yields null, so this network is skipped for that caller.
        if (!(context instanceof Activity)) return null;
        return new ChartboostInterstitialAdapter(context);
    }

    private ChartboostInterstitialAdapter(Context context) {
        activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.CHARTBOOST.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        if (config == null) return;
        if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.appKey)) {
            LogHelper.w("ChartboostInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        // An empty location becomes "Default", written back into config so isReady and show use
        // the same name.
        if (TextUtils.isEmpty(config.extraTag)) config.extraTag = "Default";
        loadCallback = callback;
        // The shortcut needs both the shared initialized flag and a cached ad for the location.
        // With the flag set but nothing cached, the else branch caches again without restarting
        // the SDK.
        if (ChartboostRewardAdapter.initialized && isReady()) {
            if (callback != null) callback.onLoaded(config.buildPlacementKey());
        } else {
            // The delegate, data restriction and start call happen only while the shared flag is
            // still false. Once it is true, whether set here or by the rewarded adapter, this
            // adapter installs no delegate of its own.
            if (!ChartboostRewardAdapter.initialized) {
                Chartboost.setDelegate(chartboostDelegate);
                // Data collection is restricted exactly when the user has not accepted the privacy
                // info.
                Chartboost.restrictDataCollection(activity, !AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
                Chartboost.startWithAppId(activity, config.appId, config.appKey);
            }
            // The SDK is handed onCreate, onStart and onResume for the Activity before caching,
            // and show repeats the same three calls before displaying.
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);
            super.logRequest();
            // The result arrives asynchronously on the delegate's didCacheInterstitial or
            // didFailToLoadInterstitial for this location.
            Chartboost.cacheInterstitial(config.extraTag);
            Chartboost.onCreate(activity);
        }
    }

    @Override
    public boolean isReady() {
        // Reads config.extraTag, so config must be set before this is called.
        return Chartboost.hasInterstitial(config.extraTag) && AdSdkChecker.isChartboostReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);
            Chartboost.showInterstitial(config.extraTag);
        }
    }

    @Override
    public void setListener(AdStateListener listener) {
        // The delegate reads the listener from this holder at each event rather than from this
        // instance's inherited listener field.
        AdListenerHolder.setRewardedListener(listener);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    /**
     * A single delegate handles both interstitial and rewarded-video callbacks. Every handler
     * null-checks the holder's listener before each call, so events with no listener are only
     * logged.
     */
    ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
        @Override
        public void didInitialize() {
            LogHelper.d("Interstitial inited callback from " + getType() + " didInitialize");
            super.didInitialize();
            // The shared flag is set only once the SDK reports initialization, and a cache request
            // is then made for the current location.
            ChartboostRewardAdapter.initialized = true;
            Chartboost.cacheInterstitial(config.extraTag);
        }

        @Override
        public void didDisplayInterstitial(String location) {
            LogHelper.d("Interstitial opened callback from " + getType() + " didDisplayInterstitial");
            super.didDisplayInterstitial(location);
            if (AdListenerHolder.getRewardedListener() != null)
                AdListenerHolder.getRewardedListener().onAdOpened();
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            LogHelper.d("Interstitial opened callback from " + getType() + " didDisplayRewardedVideo");
            super.didDisplayRewardedVideo(location);
            if (AdListenerHolder.getRewardedListener() != null)
                AdListenerHolder.getRewardedListener().onAdOpened();
        }

        @Override
        public void didClickInterstitial(String location) {
            LogHelper.d("Interstitial clicked callback from " + getType() + " didClickInterstitial");
            super.didClickInterstitial(location);
            if (AdListenerHolder.getRewardedListener() != null)
                AdListenerHolder.getRewardedListener().onAdClicked();
            // A click is followed immediately by onAdDismissed to the same listener.
            if (AdListenerHolder.getRewardedListener() != null) AdListenerHolder.getRewardedListener().onAdDismissed();
        }

        @Override
        public void didClickRewardedVideo(String location) {
            // Rewarded-video clicks follow the same pattern as interstitial clicks: onAdClicked,
            // then onAdDismissed.
            LogHelper.d("Interstitial clicked callback from " + getType() + " didClickRewardedVideo");
            super.didClickRewardedVideo(location);
            if (AdListenerHolder.getRewardedListener() != null)
                AdListenerHolder.getRewardedListener().onAdClicked();
            if (AdListenerHolder.getRewardedListener() != null) AdListenerHolder.getRewardedListener().onAdDismissed();
        }

        @Override
        public void didCloseInterstitial(String location) {
            LogHelper.d("Interstitial closed callback from " + getType() + " didCloseInterstitial");
            super.didCloseInterstitial(location);
            if (AdListenerHolder.getRewardedListener() != null)
                AdListenerHolder.getRewardedListener().onAdDismissed();
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            LogHelper.d("Interstitial closed callback from " + getType() + " didCloseRewardedVideo");
            super.didCloseRewardedVideo(location);
            if (AdListenerHolder.getRewardedListener() != null)
                AdListenerHolder.getRewardedListener().onAdDismissed();
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            LogHelper.d("Interstitial failed callback from " + getType() + " didFailToLoadInterstitial");
            super.didFailToLoadInterstitial(location, error);
            // Keys here are getType() + "_" + location, the load key of the unit with that location,
            // rather than config.buildPlacementKey(). For example, "Default" gives "chartboost_Default".
            if (loadCallback != null) loadCallback.onError(getType() + "_" + location, "ChartboostInterstitialAdapter failed with code: " + error.toString());
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            LogHelper.d("Interstitial failed callback from " + getType() + " didFailToLoadRewardedVideo");
            super.didFailToLoadRewardedVideo(location, error);
            if (loadCallback != null) loadCallback.onError(getType() + "_" + location, "ChartboostInterstitialAdapter failed with code: " + error.toString());
        }

        @Override
        public void didCacheInterstitial(String location) {
            LogHelper.d("Interstitial loaded callback from " + getType() + " didCacheInterstitial");
            super.didCacheInterstitial(location);
            // No filter is applied to location, so a cache event for any location reaches this
            // loadCallback under that location's key.
            if (loadCallback != null) loadCallback.onLoaded(getType() + "_" + location);
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            LogHelper.d("Interstitial loaded callback from " + getType() + " didCacheRewardedVideo");
            super.didCacheRewardedVideo(location);
            // Rewarded cache events use the same key form as interstitials, so they reach the same
            // loadCallback.
            if (loadCallback != null) loadCallback.onLoaded(getType() + "_" + location);
        }
    };
}
