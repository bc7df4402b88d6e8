/*
 * Drives Unity Ads for reward video: the SDK is initialized once and then reports readiness per
 * placement through one extended listener. load either answers at once when the configured
 * placement, config.instanceId, is already ready, or initializes the SDK with adsListener.
 * Show-time events reach the AdStateListener stored in AdListenerHolder by setListener rather than
 * the inherited listener field, and destroy clears that holder.
 */
package com.up.ads.reward.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MetaData;
import com.up.ads.adapter.AdListenerHolder;
import com.up.ads.adapter.AdStateListener;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.util.AdSdkChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

public class UnityRewardAdapter extends BaseRewardAdapter{
    /**
     * Static, so only the first adapter instance to load calls initialize, and its adsListener is
     * the one handed to the SDK.
     */
    private static boolean sdkInitialized = false;
    private LoadCallback loadCallback;

    private Activity activity;
    /**
     * Returns null for a non-Activity context, since initialize and show take an Activity.
     */
    public static UnityRewardAdapter create(Context context){
        if(!(context instanceof Activity)){
            return null;
        }
        return new UnityRewardAdapter(context);
    }

    private UnityRewardAdapter(Context context){
        this.activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.UNITY.getKey();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        if(config == null){
            return;
        }
        // instanceId names the Unity placement used by isReady and show; with it or appId empty,
        // load returns without any callback.
        if(TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.instanceId)){
            LogHelper.w("UnityRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        this.loadCallback = loadCallback;

        // If the placement is already ready, the load is answered synchronously, and the load
        // duration is reset to -1 because nothing was timed.
        if(sdkInitialized && isReady()){
            super.resetLoadDuration();
            if(loadCallback != null){
                loadCallback.onLoaded(config.buildPlacementKey());
            }
            return;
        }

        // When the SDK is already initialized but the placement is not ready, no new request is
        // made; the result comes later through the listener passed at initialize.
        if(!sdkInitialized) {
            this.markLoadStart();
            MetaData gdprMetaData = new MetaData(activity);
            // Consent goes through Unity's metadata API and is committed before initialize is
            // called.
            gdprMetaData.set("gdpr.consent", AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
            gdprMetaData.commit();

            sdkInitialized = true;
            this.markLoadStart();
            UnityAds.initialize(activity, config.appId, adsListener);
        }
    }

    @Override
    public boolean isReady() {
        return UnityAds.isReady(config.instanceId) && AdSdkChecker.isUnityReady();
    }

    @Override
    public void show() {
        if(isReady()) {
            UnityAds.show(activity, config.instanceId);
        }
    }

    @Override
    public void setListener(AdStateListener listener) {
        // Stored in AdListenerHolder so that the callbacks of whichever listener the SDK holds can
        // reach the current listener.
        AdListenerHolder.setInterstitialListener(listener);
    }

    @Override
    public void destroy() {
        AdListenerHolder.setInterstitialListener(null);
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    IUnityAdsExtendedListener adsListener = new IUnityAdsExtendedListener() {

        @Override
        public void onUnityAdsReady(String placementId) {
            LogHelper.d("Video loaded callback from " + getType());
            markLoaded();
            if(loadCallback != null) {
                // The key is the network name plus the reporting placement, e.g. "video" gives
                // "unity_video". Any placement that becomes ready is reported, not only
                // config.instanceId.
                loadCallback.onLoaded(config.networkName + "_" + placementId);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String placementId) {
            LogHelper.d("Video failed callback from " + getType());
            if(loadCallback != null){
                // Errors use the same networkName_placement key format.
                loadCallback.onError(config.networkName + "_" + placementId, "UnityRewardVideoAdapter failed" + " with code: " + error.toString());
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            LogHelper.d("Video opened callback from " + getType());
            if(AdListenerHolder.getInterstitialListener() != null){
                AdListenerHolder.getInterstitialListener().onAdOpened();
            }
        }

        // Every finish state, whether completed, skipped or error, is reported as a dismissal.
        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            LogHelper.d("Video closed callback from " + getType());
            if(AdListenerHolder.getInterstitialListener() != null){
                AdListenerHolder.getInterstitialListener().onAdDismissed();
            }
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            LogHelper.d("Video clicked callback from " + getType());
            if(AdListenerHolder.getInterstitialListener() != null){
                AdListenerHolder.getInterstitialListener().onAdClicked();
            }
        }

        // Placement state changes are ignored; readiness is read from UnityAds.isReady instead.
        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

        }
    };

}
