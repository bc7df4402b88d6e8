/*
 * Adapts Helium rewarded video to the reward adapter contract through one shared instance that
 * exists only while useLocalFallback is on. load checks config and reports at once when the SDK is
 * started and an ad is ready. Otherwise it starts HeliumSdk once, applying COPPA and GDPR flags in
 * didInitialize before the first loadAd. loadAd runs the SDK lifecycle calls on the bound Activity
 * and creates a new HeliumRewardedAd for extraTag, wired to heliumListener. heliumListener sends
 * bids and cache results to the most recently stored LoadCallback, and show, reward and close
 * events to listener, while the static initialized flag and instance are shared by every caller.
 */
package com.up.ads.reward.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.heliumsdk.ad.HeliumRewardedAd;
import com.chartboost.heliumsdk.ad.HeliumRewardedAdListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.utils.StringUtils;

import java.util.HashMap;

public class ChartboostRewardVideo extends BaseRewardAdapter {
    /**
     * Set true only after didInitialize succeeds and reset to false on an init error, so a later
     * load calls HeliumSdk.start again.
     */
    public static boolean initialized;
    private static ChartboostRewardVideo instance;
    /**
     * Replaced on each load that passes the config checks, so init errors, bids and cache results
     * all go to whichever callback was stored last.
     */
    private LoadCallback loadCallback;

    private HeliumRewardedAd rewardedAd;
    private Activity activity;

    /**
     * Returns null when useLocalFallback is off or the context is not an Activity. Otherwise the
     * one instance is reused for all calls and bound to the latest Activity passed.
     */
    public static ChartboostRewardVideo getInstance(Context context){
        if(!AdsConfigManager.getInstance().useLocalFallback)
            return null;

        if (!(context instanceof Activity)) return null;

        if (instance == null) {
            synchronized (ChartboostRewardVideo.class) {
                if (instance == null) {
                    instance = new ChartboostRewardVideo(context);
                }
            }
        }
        instance.activity = (Activity) context;

        return instance;
    }

    private ChartboostRewardVideo(Context context){
        this.activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.CHARTBOOST_N.getKey();
    }

    @Override
    public void load(LoadCallback callback) {

        // The flag is read again here, so a load on an instance created earlier is skipped once
        // useLocalFallback has been turned off.
        if(!AdsConfigManager.getInstance().useLocalFallback){
            LogHelper.cpLogW("HeliumRewardVideoAdapter not new_bidding_open, skip load");
            return;
        }

        if (config == null)
            return;

        // All three of appId, appKey and extraTag are required before anything is stored or
        // started.
        if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.appKey) || TextUtils.isEmpty(config.extraTag)) {
            LogHelper.w("HeliumRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }

        this.loadCallback = callback;

        // With the SDK started and an ad already cached, the placement is reported as loaded
        // without a new request.
        if(initialized && isReady()){
            markAlreadyLoaded();
            if(callback != null){
                callback.onLoaded(config.buildPlacementKey());
            }
        }else{
            if(!initialized){
                HeliumSdk.start(activity, config.appId, config.appKey, new HeliumSdk.HeliumSdkListener() {
                    @Override
                    public void didInitialize(Error e) {
                        // On an init error the failure is reported and loadAd is not called, and
                        // initialized stays false.
                        if(e != null){
                            LogHelper.d("Video init failed callback from " + getType());
                            if (loadCallback != null) {
                                loadCallback.onError(config.buildPlacementKey(), "HeliumRewardVideoAdapter init failed, throwable: " + e.getMessage());
                            }
                            initialized = false;
                        }else{
                            LogHelper.d("Video inited callback from " + getType() + " didInitialize");
                            // COPPA applies only when the user is a child and openCoppa is set.
                            // It is set explicitly both ways.
                            if(UPAdsSdk.isChild() && AdsConfigManager.getInstance().openCoppa){
                                HeliumSdk.setSubjectToCoppa(true);
                            }else{
                                HeliumSdk.setSubjectToCoppa(false);
                            }

                            // Accepted privacy info sets both subject-to-GDPR and consent to true,
                            // and otherwise both are set to false.
                            if(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity)){
                                HeliumSdk.setSubjectToGDPR(true);
                                HeliumSdk.setUserHasGivenConsent(true);
                            }else{
                                HeliumSdk.setSubjectToGDPR(false);
                                HeliumSdk.setUserHasGivenConsent(false);
                            }

                            // initialized is set and loadAd called only after the privacy flags,
                            // so the first request is made with them in place.
                            initialized = true;
                            loadAd();
                        }
                    }
                });
            }else {
                loadAd();
            }
        }
    }

    /**
     * Marks the load start, replays onCreate, onStart and onResume for the bound Activity, then
     * replaces rewardedAd with a new ad for extraTag and loads it, with results arriving in
     * didCache.
     */
    private void loadAd() {
        markLoadStart();
        HeliumSdk.onCreate(activity);
        HeliumSdk.onStart(activity);
        HeliumSdk.onResume(activity);

        rewardedAd = new HeliumRewardedAd(config.extraTag ,heliumListener);
        rewardedAd.load();
    }

    @Override
    public boolean isReady() {
        // Readiness comes only from the SDK's readyToShow on the current ad, with no AdSdkChecker
        // check here.
        return rewardedAd!=null && rewardedAd.readyToShow();
    }

    @Override
    public void show() {
        if (isReady()) {
            // The lifecycle calls are replayed before show so the SDK holds the Activity bound by
            // the latest getInstance.
            HeliumSdk.onCreate(activity);
            HeliumSdk.onStart(activity);
            HeliumSdk.onResume(activity);
            rewardedAd.show();
        }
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

    HeliumRewardedAdListener heliumListener = new HeliumRewardedAdListener() {

        @Override
        public void didReceiveWinningBid(String name, HashMap<String, String> map) {
            LogHelper.i("HeliumRewardVideoAdapter didReceiveWinningBid of " + name);
            for (String key : map.keySet()){
                LogHelper.i("key is " + key + " and value is " + map.get(key));
            }

            String info = StringUtils.convertMapToJson(map);
            // Stays -1 when the bid map has no parsable price, since a missing key makes
            // parseDouble throw and that is caught. For example "1.25" gives 1.25, and an absent
            // price gives -1.
            double price = -1d;
            try {
                price = Double.parseDouble(map.get("price"));
            } catch (Throwable e) { }

            if (loadCallback != null) {
                // The bid goes out with an empty third argument and the whole bid map as JSON.
                loadCallback.onBid(config.buildPlacementKey(),price, "" ,info);
            }
        }

        // A cache error becomes onError and a successful cache becomes onLoaded, both under
        // config.buildPlacementKey().
        @Override
        public void didCache(String placementName, Error error) {
            if (error != null) {
                LogHelper.d("Video load failed callback from " + getType());
                if (loadCallback != null) {
                    loadCallback.onError(config.buildPlacementKey(), "HeliumRewardVideoAdapter failed with message: " + error.getMessage());
                }
            } else {
                LogHelper.d("Video loaded callback from " + getType());
                if (loadCallback != null) {
                    loadCallback.onLoaded(config.buildPlacementKey());
                }
            }
        }

        // A successful show maps to onAdOpened, the reward to onAdRewarded, and close to
        // onAdDismissed. onAdDismissed fires even when close reports an error.
        @Override
        public void didShow(String placementName, Error error) {
            if (error != null) {
                LogHelper.w("HeliumRewardVideoAdapter failed to show with message: " + error.getMessage());
                if (listener != null)
                    listener.onAdOpenFailed("Helium Video callback with " + error.getMessage());
            } else {
                    LogHelper.d("Video opened callback from " + getType());
                    if (listener != null)
                        listener.onAdOpened();
            }
        }

        @Override
        public void didClose(String placementName, Error error) {
            LogHelper.d("Video closed callback from " + getType());

            if (error != null) {
                LogHelper.d("Video closed callback from " + getType() + " with error: " +error.getMessage());
            }

            if (listener != null)
                listener.onAdDismissed();
        }

        // The reward string is not used, and each call forwards onAdRewarded.
        @Override
        public void didReceiveReward(String placementName, String reward) {
            // Ad rewarded
            LogHelper.d("Video rewarded callback from " + getType());
            if (listener != null)
                listener.onAdRewarded();
        }
    };

}
