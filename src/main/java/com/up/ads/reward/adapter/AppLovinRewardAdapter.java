/*
 * Adapts AppLovin's incentivized interstitial to the reward adapter contract. load sets
 * age-restriction and consent flags, picks an SDK instance by appKey, creates an interstitial for
 * the zone or the default zone, and preloads it with loadListener. isReady and show rely on the
 * interstitial's own readiness, and show passes displayListener and clickListener, which forward
 * open, close and click events to the inherited listener.
 */
package com.up.ads.reward.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.up.ads.UPAdsSdk;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.util.AdSdkChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

public class AppLovinRewardAdapter extends BaseRewardAdapter{
    private Context context;
    private String zoneId;
    private LoadCallback loadCallback;
    /**
     * Any Context is accepted; it is kept for the privacy settings, the SDK lookup and show.
     */
    public static AppLovinRewardAdapter create(Context context){
        return new AppLovinRewardAdapter(context);
    }

    private AppLovinRewardAdapter(Context context){
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.APPLOVIN.getKey();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        if(config == null){
            return;
        }
        this.loadCallback = loadCallback;
        // Privacy flags are set on every load, before the SDK instance is fetched.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(UPAdsSdk.isChild(), context);
        AppLovinPrivacySettings.setHasUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context), context);

        AppLovinSdk sdk;
        String key = config.appKey;
        // An empty appKey uses the SDK instance configured for the app itself; otherwise an
        // instance bound to that key with default settings is used.
        if(TextUtils.isEmpty(key)) {
            sdk = AppLovinSdk.getInstance(context);
        }else{
            sdk = AppLovinSdk.getInstance(key, new AppLovinSdkSettings(), context);
        }

        if(sdk != null){
            // zoneId is kept in a field because adReceived compares the delivered ad's zone
            // against it.
            zoneId = config.zoneId;
            // Without a zone the SDK's default incentivized interstitial is created.
            if(TextUtils.isEmpty(zoneId)) {
                incentivized = AppLovinIncentivizedInterstitial.create(sdk);
            }else {
                incentivized = AppLovinIncentivizedInterstitial.create(zoneId, sdk);
            }

            // If creation returns null, no preload starts and loadCallback gets no result.
            if(incentivized != null){
                markLoadStart();
                incentivized.preload(loadListener);
            }
        }else{
            // Only a null SDK instance is reported as a load error here.
            if(loadCallback != null){
                loadCallback.onError(config.buildPlacementKey(), "ApplovinRewardVideoAdapter failed " + " with message: " + "sdk is null");
            }
        }
    }

    @Override
    public boolean isReady() {
        if(incentivized != null && incentivized.isAdReadyToDisplay() && AdSdkChecker.isAppLovinReady()){
            return true;
        }
        return false;
    }

    @Override
    public void show() {
        if(isReady()){
            // config.placementId is passed as the placement; the two nulls are the reward and
            // video-playback listeners, so reward and playback events are not observed.
            incentivized.show(context, config.placementId, null, null, displayListener, clickListener);
        }
    }

    @Override
    public void destroy() {
        // Only the reference is dropped; the interstitial object is not otherwise released, and
        // isReady becomes false.
        if(incentivized != null) {
            incentivized = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    private AppLovinIncentivizedInterstitial incentivized;
    AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            LogHelper.d("Video loaded callback from " + getType());
            // only an ad from the configured zone counts as loaded
            if(!TextUtils.isEmpty(zoneId) && ad.getZoneId().equals(zoneId)){
                markLoaded();
                if(loadCallback != null){
                    loadCallback.onLoaded(config.buildPlacementKey());
                }
            }
        }

        // Failures carry the numeric AppLovin error code in the message.
        @Override
        public void failedToReceiveAd(int errorCode) {
            LogHelper.d("Video failed callback from " + getType());
            if(loadCallback != null){
                loadCallback.onError(config.buildPlacementKey(), "ApplovinRewardVideoAdapter failed" + " with code: " + errorCode);
            }
        }
    };

    AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            LogHelper.d("Video opened callback from " + getType());
            if(listener != null){
                listener.onAdOpened();
            }
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            LogHelper.d("Video closed callback from " + getType());
            if(listener != null){
                listener.onAdDismissed();
            }
        }
    };
    AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            LogHelper.d("Video clicked callback from " + getType());
            if(listener != null){
                listener.onAdClicked();
            }
        }
    };
}
