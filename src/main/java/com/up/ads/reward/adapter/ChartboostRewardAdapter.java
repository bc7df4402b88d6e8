/*
 * Adapts the Chartboost rewarded-video SDK to the shared reward-adapter contract, using one
 * process-wide instance bound to the first Activity it is created with. load checks config and
 * reports at once when a video is already cached. Otherwise it starts the SDK once, with a
 * delegate, and asks it to cache a rewarded video at config.extraTag. The delegate turns SDK
 * callbacks into LoadCallback results and into events on the rewarded listener kept in
 * AdListenerHolder. The static initialized flag is set only by the delegate's didInitialize, which
 * also requests a cache itself. isReady and show read config, so config must be set before they
 * run.
 */
package com.up.ads.reward.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.up.ads.adapter.AdListenerHolder;
import com.up.ads.adapter.AdStateListener;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.AdSdkChecker;

public class ChartboostRewardAdapter extends BaseRewardAdapter{

    /**
     * Single shared instance: create fills it once under double-checked locking, and later calls
     * return it whatever context they pass.
     */
    private static ChartboostRewardAdapter instance;

    /**
     * Activity from the first create call; every SDK lifecycle call and startWithAppId use it.
     */
    private Activity activity;
    /**
     * Callback of the most recent load; the delegate reports to it, so a newer load replaces an
     * older load's callback.
     */
    private LoadCallback loadCallback;

    /**
     * Public static flag set true only in didInitialize; load reads it to decide whether the SDK
     * still has to be started.
     */
    public static boolean initialized;



    /**
     * A non-Activity context gives null, because the SDK calls below need an Activity; otherwise
     * the shared instance is returned.
     */
    public static ChartboostRewardAdapter create(Context context){
        if(!( context instanceof Activity)) return null;

        if(instance == null) {
            synchronized (ChartboostRewardAdapter.class) {
                if (instance == null) {
                    instance = new ChartboostRewardAdapter(context);
                }
            }
        }
        return instance;
    }

    private ChartboostRewardAdapter(Context context){
        activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.CHARTBOOST.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        // Without config nothing is loaded and the callback is never called.
        if (config == null) return;

        // startWithAppId needs both appId and appKey, so if either is empty the load stops after a
        // warning and never calls the callback.
        if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.appKey)) {
            LogHelper.w("ChartboostRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }

        // extraTag is the Chartboost location used to cache, check and show; an empty tag is
        // replaced in config itself, so later calls see "Default" too.
        if (TextUtils.isEmpty(config.extraTag)) {
            config.extraTag = "Default";
        }

        // Stored before the early return below so that the delegate can still answer this load.
        loadCallback = callback;


        // A video already cached for this location counts as loaded at once, and no new cache
        // request is made.
        if(initialized && isReady()){
            markAlreadyLoaded();
            if(callback != null){
                callback.onLoaded(config.buildPlacementKey());
            }
            return;
        }

        // The SDK is started only until didInitialize has run. The delegate is set before
        // startWithAppId so that the init callback reaches it, and data collection stays
        // restricted unless privacy info was accepted.
        if(!initialized){
            Chartboost.setDelegate(chartboostDelegate);
            Chartboost.restrictDataCollection(activity,!(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity)));
            Chartboost.startWithAppId(activity, config.appId, config.appKey);
        }

        // The stored Activity is driven through create, start and resume before caching.
        // markLoadStart comes before the cache request, and markLoaded follows in
        // didCacheRewardedVideo.
        Chartboost.onCreate(activity);
        Chartboost.onStart(activity);
        Chartboost.onResume(activity);
        markLoadStart();
        Chartboost.cacheRewardedVideo(config.extraTag);

        Chartboost.onCreate(this.activity);



    }

    @Override
    public boolean isReady() {

        // config must be set before this is called.
        return Chartboost.hasRewardedVideo(config.extraTag) && AdSdkChecker.isChartboostReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);
            Chartboost.showRewardedVideo(config.extraTag);
        }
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

    @Override
    public void setListener(AdStateListener adStateListener) {
        AdListenerHolder.setRewardedListener(adStateListener);
    }

    /**
     * Installed by load through Chartboost.setDelegate. Interstitial events go to the same load
     * callback and rewarded listener as the matching rewarded-video events.
     */
    ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
        @Override
        public void didCacheRewardedVideo(String location) {
            LogHelper.d("Video loaded callback from " + getType()+" didCacheRewardedVideo");
            super.didCacheRewardedVideo(location);

            markLoaded();
            if(loadCallback != null){
                // Load keys are getType() + "_" + location. For example, location "Default" gives
                // "chartboost_Default".
                loadCallback.onLoaded(getType()+"_"+location);
            }
        }

        @Override
        public void didCacheInterstitial(String location) {
            LogHelper.d("Video loaded callback from " + getType()+" didCacheInterstitial");
            super.didCacheInterstitial(location);
            if(loadCallback != null){
                loadCallback.onLoaded(getType()+"_"+location);
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            LogHelper.d("Video failed callback from " +getType()+" didFailToLoadRewardedVideo");
            super.didFailToLoadRewardedVideo(location, error);
            if(loadCallback != null){
                loadCallback.onError(getType()+"_"+location,"ChartboostRewardVideoAdapter failed with code: "+error.toString());
            }
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            LogHelper.d("Video failed callback from " +getType()+" didFailToLoadInterstitial");
            super.didFailToLoadInterstitial(location, error);
            if(loadCallback != null){
                loadCallback.onError(getType()+"_"+location,"ChartboostRewardVideoAdapter failed with code: "+error.toString());
            }
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            LogHelper.d("Video closed callback from " +getType()+" didCloseRewardedVideo");
            super.didCloseRewardedVideo(location);
            if(AdListenerHolder.getRewardedListener() != null){
                AdListenerHolder.getRewardedListener().onAdDismissed();
            }
        }

        @Override
        public void didCloseInterstitial(String location) {
            LogHelper.d("Video closed callback from " +getType()+" didCloseInterstitial");
            super.didCloseInterstitial(location);
            if(AdListenerHolder.getRewardedListener() != null){
                AdListenerHolder.getRewardedListener().onAdDismissed();
            }
        }

        @Override
        public void didClickRewardedVideo(String location) {
            LogHelper.d("Video clicked callback from " +getType()+" didClickRewardedVideo");
            super.didClickRewardedVideo(location);
            // A click is reported as onAdClicked followed by onAdDismissed.
            if(AdListenerHolder.getRewardedListener() != null){
                AdListenerHolder.getRewardedListener().onAdClicked();
            }
            if(AdListenerHolder.getRewardedListener() != null){
                AdListenerHolder.getRewardedListener().onAdDismissed();
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            LogHelper.d("Video clicked callback from " +getType()+" didClickInterstitial");
            super.didClickInterstitial(location);
            if(AdListenerHolder.getRewardedListener() != null){
                AdListenerHolder.getRewardedListener().onAdClicked();
            }
            if(AdListenerHolder.getRewardedListener() != null){
                AdListenerHolder.getRewardedListener().onAdDismissed();
            }
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            LogHelper.d("Video opened callback from " +getType()+" didDisplayRewardedVideo");
            super.didDisplayRewardedVideo(location);
            if(AdListenerHolder.getRewardedListener() != null){
                AdListenerHolder.getRewardedListener().onAdOpened();
            }
        }

        @Override
        public void didDisplayInterstitial(String location) {
            LogHelper.d("Video opened callback from " +getType()+" didDisplayInterstitial");
            super.didDisplayInterstitial(location);
            if(AdListenerHolder.getRewardedListener() != null){
                AdListenerHolder.getRewardedListener().onAdOpened();
            }
        }

        @Override
        public void didInitialize() {
            LogHelper.d("Video inited callback from "+getType()+" didInitialize");
            super.didInitialize();

            initialized = true;


            markLoadStart();
            Chartboost.cacheRewardedVideo(config.extraTag);
        }


    };
}
