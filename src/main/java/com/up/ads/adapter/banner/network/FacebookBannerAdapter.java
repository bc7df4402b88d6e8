/*
 * Loads a Facebook Audience Network banner into an AdView built on the first load and reused,
 * initializing the SDK on every call. Load results go to the BannerListener passed to loadAd and
 * clicks to the inherited clickListener, while impressions are ignored. destroy releases the view,
 * so the next load builds one with the current size and placement id.
 */
package com.up.ads.adapter.banner.network;

import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerListener;
import com.up.ads.adnetwork.AdType;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.tool.LogHelper;

public class FacebookBannerAdapter extends BannerAdapterBase {
    private AdView adView;

    @Override
    public void loadAd(final BannerListener listener) {
        // A child user with openCoppa set skips loading entirely. This runs before the config
        // checks, and no listener is called.
        if (UPAdsSdk.isChild() && AdsConfigManager.getInstance().openCoppa) {
            LogHelper.cpLogW("FacebookBannerAdapter coppa is child, skip load");
            return;
        }
        // A missing config or placement id returns without calling the listener, just as the skip
        // above does.
        if (config == null) {
            return;
        }
        if (TextUtils.isEmpty(config.adUnitId)) {
            LogHelper.w("FacebookBannerAdapter 配置有错，请检查配置参数");
            return;
        }
        // An initialization failure is ignored and the load still proceeds.
        try {
            AudienceNetworkAds.initialize(UPAdsSdk.getContext());
        } catch (Throwable e) {

        }
        String adUnit = config.adUnitId;
        // The placement id and size are bound at creation, so later changes to config or adSize
        // apply only after destroy. Sizes other than RECTANGLE and BANNER use the INTERSTITIAL
        // size.
        if (adView == null) {
            if (this.adSize == AdType.RECTANGLE) {
                adView = new AdView(UPAdsSdk.getContext(), adUnit, AdSize.RECTANGLE_HEIGHT_250);
            }  else if (this.adSize == AdType.BANNER) {
                adView = new AdView(UPAdsSdk.getContext(), adUnit, AdSize.BANNER_HEIGHT_50);
            }
            else {
                adView = new AdView(UPAdsSdk.getContext(), adUnit, AdSize.INTERSTITIAL);
            }
        }
        // The listener is replaced on every load. A success sets lastLoadTime, so hasLoaded turns
        // true.
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                loading = false;
                if (listener != null) {
                    listener.onFailed("FacebookBannerAdapter failed with message: " + adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                lastLoadTime = System.currentTimeMillis();
                loading = false;
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (clickListener != null) {
                    clickListener.onClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        this.markLoadStarted();
        adView.loadAd();
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void destroy() {
        // Clears loading even when no view exists. The view is nulled, so getView returns null
        // until the next load.
        loading = false;
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
