/*
 * Adapts IronSource demand-only rewarded video, addressed by an instance id, to the reward adapter
 * contract. load checks appKey, picks the instance id and applies the child age segment. It then
 * either reports a ready instance at once, or registers demandOnlyListener and, on the first load
 * in the process, sets consent and starts the SDK. Availability events from demandOnlyListener
 * settle the pending load through loadCallback. Show events go to the listener kept in
 * AdListenerHolder, which setListener and destroy update instead of the base listener field.
 */
package com.up.ads.reward.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AdListenerHolder;
import com.up.ads.adapter.AdStateListener;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.AdSdkChecker;

public class IronSourceRewardVideo extends BaseRewardAdapter {

    /**
     * Static, so the SDK is started by the first load of any instance, and it is set right after
     * the init call, before any availability event arrives.
     */
    private static boolean initialized = false;
    private Activity activity;
    private String instanceId;
    /**
     * True while a load waits for an availability event, and it decides whether an unavailable
     * event counts as a failure.
     */
    private boolean loading = false;
    private LoadCallback loadCallback;

    public static IronSourceRewardVideo create(Context context){
        if(context instanceof Activity){
            return new IronSourceRewardVideo(context);
        }else {
            return null;
        }
    }
    public IronSourceRewardVideo(Context context){
        this.activity = (Activity)context;
    }

    @Override
    public String getType() {
        return AdNetwork.IRONSOURCE.getKey();
    }

    @Override
    public void load(final LoadCallback callback) {
        if (config == null)
            return;

        if (TextUtils.isEmpty(config.appKey)) {
            LogHelper.w("IronsourceRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        if(TextUtils.isEmpty(config.instanceId)){
            // An empty configured instance id falls back to "0".
            instanceId = "0";
        }else{
            instanceId = config.instanceId;
        }

        this.loadCallback = callback;
        // Only child users get a segment, carrying their age, and it is set on every load before
        // the init and readiness checks.
        if(UPAdsSdk.isChild()){
            IronSourceSegment segment = new IronSourceSegment();
            segment.setAge(UPAdsSdk.getAge());
            IronSource.setSegment(segment);
        }

        if(initialized && isReady()){
            markAlreadyLoaded();
            if(callback != null){
                // This path reports under config.buildPlacementKey(), while availability events
                // report under the network key plus "_r_" plus the instance id.
                callback.onLoaded(config.buildPlacementKey());
            }
        }else{
            // Every load that is not yet ready sets loading and takes the SDK listener, so the
            // next availability event reaches it. Only the first load starts the SDK.
            loading = true;
            IronSource.setISDemandOnlyRewardedVideoListener(demandOnlyListener);
            if(!initialized){
                markLoadStart();
                // Consent follows privacy acceptance and is set before initISDemandOnly, on the
                // first load only.
                IronSource.setConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
                IronSource.initISDemandOnly(activity, config.appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
                initialized = true;
            }
        }
    }

    @Override
    public boolean isReady() {
        // Both the SDK's availability for this instance id and AdSdkChecker's IronSource check
        // must be true.
        return IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId) && AdSdkChecker.isIronSourceReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            IronSource.showISDemandOnlyRewardedVideo(instanceId);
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
        // Clears the listener held in AdListenerHolder, which every show event in
        // demandOnlyListener reads.
        AdListenerHolder.setRewardedListener(null);
    }

    @Override
    public void setListener(AdStateListener listener){
        // Each event looks the listener up in AdListenerHolder when it fires, so the listener set
        // last receives it.
        AdListenerHolder.setRewardedListener(listener);
    }


    ISDemandOnlyRewardedVideoListener demandOnlyListener = new ISDemandOnlyRewardedVideoListener(){

        @Override
        public void onRewardedVideoAdOpened(String adInstanceId) {
            LogHelper.d("Video opened callback from " + getType());
            if (AdListenerHolder.getRewardedListener() != null)
                AdListenerHolder.getRewardedListener().onAdOpened();
        }

        @Override
        public void onRewardedVideoAdClosed(String adInstanceId) {
            LogHelper.d("Video closed callback from " + getType());
            if (AdListenerHolder.getRewardedListener() != null)
                AdListenerHolder.getRewardedListener().onAdDismissed();
        }

        @Override
        public void onRewardedVideoAdClicked(String adInstanceId, Placement placement) {
            LogHelper.d("Video clicked callback from " + getType());
            if (AdListenerHolder.getRewardedListener() != null)
                AdListenerHolder.getRewardedListener().onAdClicked();
        }

        @Override
        public void onRewardedVideoAdRewarded(String adInstanceId, Placement placement) {

        }

        @Override
        public void onRewardedVideoAdShowFailed(String adInstanceId, IronSourceError ironSourceError) {
            LogHelper.d("Video open fail callback from " + getType());
            if (AdListenerHolder.getRewardedListener() != null)
                AdListenerHolder.getRewardedListener().onAdOpenFailed("Ironsource Video callback with " + ironSourceError.getErrorMessage());
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(String adInstanceId, boolean available) {
                // Every available event reports onLoaded. An unavailable event is an error only
                // while a load is pending, and otherwise it is ignored.
                if(available){
                    LogHelper.d("Video loaded callback from " + getType());

                    loading = false;
                    // markLoaded and onLoaded run on every available event, even when no load is
                    // pending.
                    markLoaded();

                    if (loadCallback != null) {
                        // For instance id "0" the key ends in "_r_0".
                        loadCallback.onLoaded(AdNetwork.IRONSOURCE.getKey() + "_r_" + adInstanceId);
                    }
                }
                if (loading && !available) {
                    LogHelper.d("Video failed callback from " + getType());
                    loading = false;
                    if (loadCallback != null) {
                        loadCallback.onError(AdNetwork.IRONSOURCE.getKey() + "_r_" + adInstanceId, "IronsourceRewardVideoAdapter failed ");
                    }
                }
        }
    };

}
