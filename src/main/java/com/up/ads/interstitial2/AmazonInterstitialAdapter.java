/*
 * Wraps the Amazon interstitial SDK as an adapter. load() registers the configured app key,
 * creates a single InterstitialAd with its listener on first use, and then requests an ad. Load
 * results go to the LoadCallback saved by the latest load() and are keyed by
 * config.buildPlacementKey(). Open and dismiss events go to the inherited listener. show() only
 * acts once isReady() confirms both the ad and the SDK checker, and destroy() detaches the
 * listener so that a later load() builds a fresh ad object.
 */
package com.up.ads.interstitial2;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.AdSdkChecker;

public class AmazonInterstitialAdapter extends BaseInterstitialAdapter {

    private InterstitialAd interstitialAd;

    private LoadCallback callback;

    public static AmazonInterstitialAdapter create(Context context) {
        return new AmazonInterstitialAdapter(context);
    }

    private AmazonInterstitialAdapter(Context context) {

    }

    @Override
    public String getType() {
        return AdNetwork.AMAZON.getKey();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        // Without config, or with an empty appKey, load returns silently, so the caller gets
        // neither onLoaded nor onError.
        if (config == null) return;
        if (TextUtils.isEmpty(config.appKey)) {
            LogHelper.w("AmazonInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        // The anonymous listener reads this field when an event fires, so a repeat load sends
        // later results to the newest callback.
        this.callback = loadCallback;

        AdRegistration.setAppKey(config.appKey);

        // The ad and its listener are built once and reused across loads until destroy() clears
        // the field.
        if (null == interstitialAd) {
            interstitialAd = new InterstitialAd(UPAdsSdk.getContext());
            interstitialAd.setListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad ad, AdProperties adProperties) {
                    LogHelper.d("Interstitial loaded callback from " + getType());
                    if (null != callback) callback.onLoaded(config.buildPlacementKey());
                }

                @Override
                public void onAdFailedToLoad(Ad ad, AdError adError) {
                    LogHelper.d("Interstitial failed callback from " + getType());
                    if (null != callback) {
                        callback.onError(config.buildPlacementKey(), "AmazonInterstitialAdapter failed with code: " + adError.getCode() + " message: " + adError.getMessage());
                    }
                }

                // Expansion is reported as the ad being opened; collapse is not forwarded.
                @Override
                public void onAdExpanded(Ad ad) {
                    if (null != listener) listener.onAdOpened();
                }

                @Override
                public void onAdCollapsed(Ad ad) {
                }

                @Override
                public void onAdDismissed(Ad ad) {
                    LogHelper.d("Interstitial closed callback from " + getType());
                    if (null != listener) listener.onAdDismissed();
                }
            });
        }

        super.logRequest();
        interstitialAd.loadAd();
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null && interstitialAd.isReady() && AdSdkChecker.isAmazonReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            // showAd() returning false is the only show failure reported; when isReady() is false,
            // show() does nothing and no listener is called.
            if (!interstitialAd.showAd()) {
                if (null != listener) listener.onAdOpenFailed("Amazon Interstitial showAd return false");
            }
        }
    }

    @Override
    public void destroy() {
        if (null != interstitialAd) {
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }
}
