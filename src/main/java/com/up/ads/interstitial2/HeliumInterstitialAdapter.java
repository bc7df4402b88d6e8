/*
 * Loads and shows a Helium interstitial for config.placement, on an Activity captured at creation,
 * and only while the local fallback flag is on. load reports an already ready ad at once, starts
 * the SDK when the shared flag is unset and loads after a successful start, or loads directly when
 * the SDK is already started. loadInterstitial builds a fresh ad bound to heliumListener. The
 * listener turns the winning bid into an onBid call with a parsed price and reports cache, show
 * and close outcomes to the LoadCallback and the inherited display listener.
 */
package com.up.ads.interstitial2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.heliumsdk.ad.HeliumInterstitialAd;
import com.chartboost.heliumsdk.ad.HeliumInterstitialAdListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.reward.adapter.ChartboostRewardVideo;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.utils.StringUtils;

import java.util.HashMap;

/**
 * Helium bidding interstitial. It is active only while AdsConfigManager.useLocalFallback is set,
 * and its initialized state is shared through ChartboostRewardVideo.initialized.
 */
public class HeliumInterstitialAdapter extends BaseInterstitialAdapter {
    private HeliumInterstitialAd interstitialAd;
    private LoadCallback loadCallback;

    private Activity activity;

    public static HeliumInterstitialAdapter create(Context context) {
        // The fallback flag is checked both here and again in load, so an adapter built while it
        // was on stops loading if it is later turned off.
        if (!AdsConfigManager.getInstance().useLocalFallback) return null;

        if (!(context instanceof Activity)) return null;
        return new HeliumInterstitialAdapter(context);
    }

    private HeliumInterstitialAdapter(Context context) {
        activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.CHARTBOOST_N.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        if (!AdsConfigManager.getInstance().useLocalFallback) {
            LogHelper.cpLogW("HeliumInterstitialAdapter not new_bidding_open, skip load");
            return;
        }
        if (config == null) return;
        // All three of appId, appKey and placement must be non-empty, and the stored callback
        // stays unchanged when this check fails.
        if (TextUtils.isEmpty(config.appId)
                || TextUtils.isEmpty(config.appKey)
                || TextUtils.isEmpty(config.placement)) {
            LogHelper.w("HeliumInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        loadCallback = callback;
        // With the SDK started but no ad ready, the final else loads again without restarting.
        if (ChartboostRewardVideo.initialized && isReady()) {
            if (callback != null) callback.onLoaded(config.buildPlacementKey());
        } else if (!ChartboostRewardVideo.initialized) {
            HeliumSdk.start(activity, config.appId, config.appKey,
                    new HeliumSdk.HeliumSdkListener() {

                        @Override
                        public void didInitialize(Error error) {
                            if (error != null) {
                                LogHelper.d("Interstitial init failed callback from " + getType());
                                // A failed start reports the error and leaves the shared flag
                                // false, so the next load tries to start the SDK again.
                                if (loadCallback != null) loadCallback.onError(config.buildPlacementKey(), "HeliumInterstitialAdapter init failed, throwable: " + error.getMessage());
                                ChartboostRewardVideo.initialized = false;
                            } else {
                                LogHelper.d("Interstitial inited callback from " + getType() + " didInitialize");
                                // COPPA applies only when the user is a child and openCoppa is
                                // set.
                                if (UPAdsSdk.isChild() && AdsConfigManager.getInstance().openCoppa) {
                                    HeliumSdk.setSubjectToCoppa(true);
                                } else {
                                    HeliumSdk.setSubjectToCoppa(false);
                                }

                                // Accepting the privacy info sets both the GDPR subject flag and
                                // the consent flag to true; otherwise both are false.
                                if (AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity)) {
                                    HeliumSdk.setSubjectToGDPR(true);
                                    HeliumSdk.setUserHasGivenConsent(true);
                                } else {
                                    HeliumSdk.setSubjectToGDPR(false);
                                    HeliumSdk.setUserHasGivenConsent(false);
                                }

                                // Marking the shared flag lets later loads skip HeliumSdk.start
                                // and go straight to loadInterstitial.
                                ChartboostRewardVideo.initialized = true;
                                loadInterstitial();
                            }
                        }
                    });
        } else {
            loadInterstitial();
        }
    }

    private void loadInterstitial() {
        super.logRequest();
        HeliumSdk.onCreate(activity);
        HeliumSdk.onStart(activity);
        HeliumSdk.onResume(activity);
        // Each call creates a new ad object and replaces the previous one, so isReady and show
        // follow only the latest load.
        interstitialAd = new HeliumInterstitialAd(config.placement, heliumListener);
        interstitialAd.load();
    }

    @Override
    public boolean isReady() {
        // False before the first load, since the ad object is created only in loadInterstitial.
        return interstitialAd != null && interstitialAd.readyToShow();
    }

    @Override
    public void show() {
        if (isReady()) {
            HeliumSdk.onCreate(activity);
            HeliumSdk.onStart(activity);
            HeliumSdk.onResume(activity);
            interstitialAd.show();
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

    HeliumInterstitialAdListener heliumListener = new HeliumInterstitialAdListener() {

        @Override
        public void didReceiveWinningBid(String placementName, HashMap<String, String> auction) {
            LogHelper.i("HeliumInterstitialAdapter didReceiveWinningBid of " + placementName);

            for (String key : auction.keySet()) {
                LogHelper.i("key is " + key + " and value is " + auction.get(key));
            }

            // The whole auction map is passed along as JSON, and the price comes from its "price"
            // entry.
            String bidInfo = StringUtils.convertMapToJson(auction);
            double price = -1;
            try {
                // A missing or unparseable entry leaves price at -1, since both the null case and
                // a bad number throw and are caught. For example, "1.25" yields 1.25.
                price = Double.parseDouble(auction.get("price"));
            } catch (Throwable t) {}
            // The placement name the SDK passes is not used; here and in the other callbacks, keys
            // come from config.buildPlacementKey().
            if (loadCallback != null) loadCallback.onBid(config.buildPlacementKey(), price, "", bidInfo);
        }

        @Override
        public void didCache(final String placement, Error error) {
            if (error != null) {
                LogHelper.d("Interstitial load failed callback from " + getType());
                if (loadCallback != null) loadCallback.onError(config.buildPlacementKey(), "HeliumInterstitialAdapter failed with message: " + error.getMessage());
            } else {
                LogHelper.d("Interstitial loaded callback from " + getType());
                if (loadCallback != null) loadCallback.onLoaded(config.buildPlacementKey());
            }
        }

        @Override
        public void didShow(final String placement, Error error) {
            if (error != null) {
                LogHelper.w("HeliumInterstitialAdapter failed to show with message: " + error.getMessage());
                // A show failure reaches the display listener as onAdOpenFailed, not as a load
                // error.
                if (listener != null) listener.onAdOpenFailed("Helium Interstitial callback with " + error.getMessage());
            } else {
                LogHelper.d("Interstitial opened callback from " + getType());
                if (listener != null) listener.onAdOpened();
            }
        }

        @Override
        public void didClose(final String placement, Error error) {
            LogHelper.d("Interstitial closed callback from " + getType());
            if (error != null) LogHelper.d("Interstitial closed callback from " + getType() + " with error: " + error.getMessage());
            // Dismissal is reported even when the close carries an error, which is only logged.
            if (listener != null) listener.onAdDismissed();
        }
    };
}
