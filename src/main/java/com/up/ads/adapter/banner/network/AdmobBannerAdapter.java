/*
 * Loads an AdMob banner into an AdView that is built on the first load and reused afterwards,
 * applying privacy and child-audience extras to every request. Load outcomes go to the
 * BannerListener passed to loadAd. Leaving the app counts as a click and goes through the
 * inherited clickListener. destroy drops the view, so the next load builds a new one.
 */
package com.up.ads.adapter.banner.network;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerListener;
import com.up.ads.adnetwork.AdType;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

public class AdmobBannerAdapter extends BannerAdapterBase {
    private AdView adView;

    @Override
    public void loadAd(final BannerListener listener) {
        // A missing config or ad unit id ends the call without touching loading or calling the
        // listener.
        if (config == null) {
            return;
        }
        if (TextUtils.isEmpty(config.adUnitId)) {
            LogHelper.w("AdmobBannerAdapter 配置有错，请检查配置参数");
            return;
        }
        if (!TextUtils.isEmpty(config.appKey)) {
            MobileAds.initialize(UPAdsSdk.getContext(), config.appKey);
        }
        Bundle packageExtras = new Bundle();
        // When privacy info has not been accepted, the npa extra asks AdMob for non-personalized
        // ads.
        if (!AccessPrivacyInfoManager.isPrivacyInfoAccepted(UPAdsSdk.getContext())) {
            packageExtras.putString("npa", "1");
        }
        final AdRequest.Builder builder = new AdRequest.Builder();
        if (UPAdsSdk.isChild()) {
            packageExtras.putString("max_ad_content_rating", "G");
            builder.tagForChildDirectedTreatment(true);
        }
        builder.addNetworkExtrasBundle(AdMobAdapter.class, packageExtras);
        final AdRequest request = builder.build();

        // The size is fixed when the view is created, so a later setAdSize has no effect until
        // destroy clears the view. Any size other than RECTANGLE or BANNER gets SMART_BANNER.
        if (adView == null) {
            adView = new AdView(UPAdsSdk.getContext());
            adView.setAdUnitId(config.adUnitId);
            if (this.adSize == AdType.RECTANGLE) {
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            } else if (this.adSize == AdType.BANNER) {
                adView.setAdSize(AdSize.BANNER);
            }  else {
                adView.setAdSize(AdSize.SMART_BANNER);
            }
        }
        // The listener is replaced on every load, so only the latest BannerListener hears results.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                loading = false;
                if (listener != null) {
                    listener.onFailed("AdmobBannerAdapter failed with code: " + errorCode);
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (clickListener != null) {
                    clickListener.onClicked();
                }
            }

            @Override
            public void onAdLoaded() {
                lastLoadTime = System.currentTimeMillis();
                loading = false;
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
        // Set before the request starts, so any callback that clears loading always comes after it
        // was set.
        this.markLoadStarted();
        adView.loadAd(request);
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void destroy() {
        try {
            loading = false;
            destroyed = true;
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        } catch (Throwable e) {

        }
    }
}
