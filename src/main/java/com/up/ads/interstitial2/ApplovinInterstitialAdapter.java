/*
 * Loads and shows an AppLovin interstitial for one configured placement, and passes its events to
 * the base adapter's listener and to the load callback. load first sets the age-restriction and
 * consent flags. It then picks the SDK instance keyed by config.appKey, or the default instance,
 * and builds the interstitial dialog once with display and click listeners. Finally it asks the ad
 * service for the next interstitial, by zone when config.zoneId is set. The received ad is kept in
 * loadedAd, which isReady and show depend on; destroy drops both the dialog and the ad, so the
 * next load builds a fresh dialog.
 */
package com.up.ads.interstitial2;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.up.ads.UPAdsSdk;
import com.up.ads.util.AdSdkChecker;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

public class ApplovinInterstitialAdapter extends BaseInterstitialAdapter {
    private Context context;
    /**
     * Set only by a load listener when an ad arrives; show renders exactly this ad in the dialog.
     */
    private AppLovinAd loadedAd;
    /**
     * Created on the first load that gets an SDK instance and reused by later loads, so its
     * display and click listeners are attached only once.
     */
    private AppLovinInterstitialAdDialog interstitialDialog;
    /**
     * The listeners read this field when they fire, not a captured copy, so a response from an
     * earlier load is reported through the latest callback.
     */
    private LoadCallback callback;
    /**
     * Copied from config on each load; the load listeners compare each received ad against
     * whatever value the field holds when they fire.
     */
    private String zoneId;

    public static ApplovinInterstitialAdapter create(Context context) {
        return new ApplovinInterstitialAdapter(context);
    }

    private ApplovinInterstitialAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.APPLOVIN.getKey();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        // With no config the method returns without calling back, so the caller gets neither
        // onLoaded nor onError.
        if (config == null) {
            return;
        }
        callback = loadCallback;
        // The privacy flags are pushed on every load, so a change in child status or consent since
        // the last load is applied to this request.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(UPAdsSdk.isChild(), context);
        AppLovinPrivacySettings.setHasUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context), context);

        String sdkKey = config.appKey;
        AppLovinSdk sdk;

        // An empty app key uses the context-only SDK instance; otherwise a keyed instance is
        // created with default settings.
        if (TextUtils.isEmpty(sdkKey)) {
            sdk = AppLovinSdk.getInstance(context);
        } else {
            sdk = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(), context);
        }
        if (sdk != null) {
            if (interstitialDialog == null) {
                interstitialDialog = AppLovinInterstitialAd.create(sdk, context);
                interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {
                        LogHelper.d("Interstitial opened callback from " + getType());
                        if (listener != null) {
                            listener.onAdOpened();
                        }
                    }

                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {
                        LogHelper.d("Interstitial closed callback from " + getType());
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }
                });

                interstitialDialog.setAdClickListener(new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(AppLovinAd appLovinAd) {
                        LogHelper.d("Interstitial clicked callback from " + getType());
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }
                });
            }

            zoneId = config.zoneId;
            super.logRequest();
            // With no zone the generic interstitial request is used; otherwise the request is made
            // for that zone.
            if (TextUtils.isEmpty(zoneId)) {
                sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        LogHelper.d("Interstitial loaded callback from " + getType());
                        // With an empty zoneId this check lets any ad through. With a zone set, an
                        // ad from another zone is dropped, and neither onLoaded nor onError fires
                        // for that request.
                        if (!TextUtils.isEmpty(zoneId) && !appLovinAd.getZoneId().equals(zoneId)) {
                            return;
                        }
                        loadedAd = appLovinAd;
                        if (callback != null) {
                            callback.onLoaded(config.buildPlacementKey());
                        }
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        LogHelper.d("Interstitial failed callback from " + getType());
                        if (callback != null) {
                            callback.onError(config.buildPlacementKey(), "ApplovinInterstitialAdapter failed  with code: " + errorCode);
                        }
                    }
                });
            } else {

                sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        LogHelper.d("Interstitial loaded callback from " + getType());
                        if (!TextUtils.isEmpty(zoneId) && !appLovinAd.getZoneId().equals(zoneId)) {
                            return;
                        }
                        loadedAd = appLovinAd;
                        if (callback != null) {
                            callback.onLoaded(config.buildPlacementKey());
                        }
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        LogHelper.d("Interstitial failed callback from " + getType());
                        if (callback != null) {
                            callback.onError(config.buildPlacementKey(), "ApplovinInterstitialAdapter failed  with code: " + errorCode);
                        }
                    }
                });
            }

        } else {
            // A null SDK instance is reported as a load error instead of being dereferenced.
            if (callback != null) {
                callback.onError(config.buildPlacementKey(), "ApplovinInterstitialAdapter failed  with message: sdk is null");
            }
        }
    }

    @Override
    public boolean isReady() {
        // The SDK check must also pass, so a loaded ad still reports not ready while that check
        // fails.
        return interstitialDialog != null && loadedAd != null && AdSdkChecker.isAppLovinReady();
    }

    @Override
    public void show() {
        // When not ready, the call does nothing and no open-failed event is sent.
        if (isReady()) {
            interstitialDialog.showAndRender(loadedAd);
        }
    }

    @Override
    public void destroy() {
        if (interstitialDialog != null) {
            // The listeners are detached before the reference is dropped, so a dialog still in use
            // no longer reports to this adapter's listener.
            interstitialDialog.setAdClickListener(null);
            interstitialDialog.setAdDisplayListener(null);
            interstitialDialog = null;
        }
        loadedAd = null;
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }
}
