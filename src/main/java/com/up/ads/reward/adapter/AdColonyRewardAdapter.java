/*
 * Wraps the AdColony SDK as a reward-video adapter. load configures the SDK and then requests an
 * interstitial for config.zoneId, and the anonymous interstitialListener receives the result. A
 * filled request stores the ad, records load time and reports the placement key to the
 * LoadCallback saved by load; isReady and show both depend on that stored ad, and open, close and
 * click events go to the inherited listener.
 */
package com.up.ads.reward.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.up.ads.UPAdsSdk;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.strings.HttpConstants;
import com.up.ads.core.util.PrefsHelper;
import com.up.ads.util.AdSdkChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

public class AdColonyRewardAdapter extends BaseRewardAdapter{
    /**
     * Static, so it is shared by all instances; it holds the last AdColony.configure result, so a
     * failed configure is tried again on the next load.
     */
    private static boolean configured = false;
    private Activity activity;
    private LoadCallback loadCallback;

    /**
     * An Activity is required because AdColony.configure is given one; any other Context yields
     * null instead of an adapter.
     */
    public static AdColonyRewardAdapter create(Context context){
        if(!(context instanceof Activity)){
            return null;
        }
        return new AdColonyRewardAdapter(context);
    }

    public AdColonyRewardAdapter(Context context){
        this.activity =( Activity )context;
    }

    @Override
    public String getType() {
        return AdNetwork.ADCOLONY.getKey();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        // With no config, or with any of appId, appKey and zoneId empty, load returns without
        // calling loadCallback, so the caller gets neither onLoaded nor onError.
        if(config == null){
            return;
        }
        if(TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.appKey) || TextUtils.isEmpty(config.zoneId)){
            LogHelper.w("AdcolonyRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }

        this.loadCallback = loadCallback;

        AdColonyAppOptions options = new AdColonyAppOptions();
        // For a child user the age is passed as user metadata; otherwise no metadata is attached.
        if(UPAdsSdk.isChild()) {
            AdColonyUserMetadata metadata = new AdColonyUserMetadata();
            metadata.setUserAge(UPAdsSdk.getAge());
            options.setUserMetadata(metadata);
        }
        // Consent is sent as the string "1" when privacy info was accepted and "0" otherwise.
        options.setGDPRConsentString(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity) ? "1" : "0");
        options.setGDPRRequired(PrefsHelper.isGdprRequired(activity, HttpConstants.GDPR_REQUIRED_KEY));

        if(!configured) {
            // appId may list several ids separated by commas, e.g. "a,b" yields two ids passed to
            // configure.
            String[] multiAppIds = config.appId.split(",");
            configured = AdColony.configure(activity, options, config.appKey, multiAppIds);
        }

        // Both the confirmation dialog before the ad and the results dialog after it are turned
        // off.
        AdColonyAdOptions adOptions = new AdColonyAdOptions().enableConfirmationDialog(false).enableResultsDialog(false);

        // Timing starts just before the request, so markLoaded in onRequestFilled measures
        // request-to-fill time.
        markLoadStart();
        AdColony.requestInterstitial(config.zoneId, interstitialListener, adOptions);
    }

    @Override
    public boolean isReady() {
        if(interstitial != null && !interstitial.isExpired() && AdSdkChecker.isAdColonyReady()) {
            return true;
        }
        return false;
    }

    @Override
    public void show() {
        if(isReady()){
            // show returning false is reported as an open failure; when isReady is false nothing
            // is reported at all.
            if(!interstitial.show() && listener != null){
                listener.onAdOpenFailed("Adcolony Video show return false");
            }
        }
    }

    @Override
    public void destroy() {
        // The ad is destroyed before its listener is cleared and the reference dropped, so isReady
        // is false afterwards.
        if(interstitial != null) {
            interstitial.destroy();
            interstitial.setListener(null);
            interstitial = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    private AdColonyInterstitial interstitial;

    AdColonyInterstitialListener interstitialListener = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            LogHelper.d("Video loaded callback from " + getType());
            interstitial = ad;
            markLoaded();

            if(loadCallback != null){
                loadCallback.onLoaded(config.buildPlacementKey());
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            LogHelper.d("Video failed callback from " + getType());
            // Not-filled does not call markLoaded, so the load duration is left as it was.
            super.onRequestNotFilled(zone);
            if(loadCallback != null){
                loadCallback.onError(config.buildPlacementKey(), "AdcolonyRewardVideoAdapter failed ");
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            LogHelper.d("Video opened callback from " + getType());
            super.onOpened(ad);
            if(listener != null){
                listener.onAdOpened();
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            LogHelper.d("Video closed callback from " + getType());
            super.onClosed(ad);
            if(listener != null){
                listener.onAdDismissed();
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            LogHelper.d("Video clicked callback from " + getType());
            super.onClicked(ad);
            if(listener != null){
                listener.onAdClicked();
            }
        }
    };

}
