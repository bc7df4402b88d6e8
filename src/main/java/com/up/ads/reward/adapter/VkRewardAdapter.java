/*
 * Loads a myTarget interstitial as the reward video, using config.appId as the numeric slot id.
 * The ready flag is set by onLoad and cleared when a load starts, no ad arrives, or the ad is
 * displayed or dismissed, so each loaded ad is shown at most once. adListener forwards load
 * results to the LoadCallback saved by load, and display, click and dismiss events to the
 * inherited listener.
 */
package com.up.ads.reward.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.my.target.ads.InterstitialAd;
import com.my.target.common.MyTargetPrivacy;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.util.AdSdkChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

public class VkRewardAdapter extends BaseRewardAdapter{
    /**
     * True only between onLoad and the next load start, display, dismissal or no-ad callback.
     */
    private boolean ready = false;
    private Context context;
    private LoadCallback loadCallback;

    private VkRewardAdapter(Context context){
        this.context = context;
    }

    public static VkRewardAdapter create(Context context){
        return new VkRewardAdapter(context);
    }

    @Override
    public String getType() {
        return AdNetwork.VK.getKey();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        if(config == null){
            return;
        }
        if(TextUtils.isEmpty(config.appId)){
            LogHelper.w("VkRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        this.loadCallback = loadCallback;
        // A non-numeric appId is caught and leaves the slot id at 0, and the ad is still created
        // and loaded with that id.
        int slotId = 0;
        try {
            slotId = Integer.parseInt(config.appId);
        }catch (Throwable t){
        }

        // Consent is set on the myTarget SDK through a static call before each new ad is created.
        MyTargetPrivacy.setUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context));

        // Each load replaces interstitialAd with a new object; the previous one is not destroyed
        // here.
        interstitialAd = new InterstitialAd(slotId, context);
        interstitialAd.setListener(adListener);
        ready = false;
        markLoadStart();
        interstitialAd.load();
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null && ready && AdSdkChecker.isVkReady();
    }

    @Override
    public void show() {
        if(isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        // The listener is detached first, then the ad is destroyed and the reference dropped, so
        // isReady becomes false.
        if(interstitialAd != null) {
            interstitialAd.setListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    private InterstitialAd interstitialAd;
    InterstitialAd.InterstitialAdListener adListener = new InterstitialAd.InterstitialAdListener() {
        @Override
        public void onLoad(InterstitialAd ad) {
            LogHelper.d("Video loaded callback from " + getType());
            markLoaded();
            ready = true;
            if(loadCallback != null){
                loadCallback.onLoaded(config.buildPlacementKey());
            }
        }

        @Override
        public void onNoAd(String reason, InterstitialAd ad) {
            LogHelper.d("Video failed callback from " + getType());
            ready = false;
            if(loadCallback != null) {
                loadCallback.onError(config.buildPlacementKey(),"VkRewardVideoAdapter failed" + " with message: " + reason);
            }
        }

        @Override
        public void onClick(InterstitialAd ad) {
            LogHelper.d("Video clicked callback from " + getType());
            if(listener != null){
                listener.onAdClicked();
            }
        }

        @Override
        public void onDismiss(InterstitialAd ad) {
            LogHelper.d("Video closed callback from " + getType());
            ready = false;
            if(listener != null){
                listener.onAdDismissed();
            }
        }

        // Completion is not forwarded; only display, click and dismiss reach the listener.
        @Override
        public void onVideoCompleted(InterstitialAd ad) {
        }

        @Override
        public void onDisplay(InterstitialAd ad) {
            LogHelper.d("Video opened callback from " + getType());
            ready = false;
            if(listener != null){
                listener.onAdOpened();
            }
        }
    };


}
