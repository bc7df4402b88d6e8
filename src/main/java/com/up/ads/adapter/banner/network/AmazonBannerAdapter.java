/*
 * Loads an Amazon banner into an AdLayout that is created on the first load and reused, setting
 * the SDK app key again before each load. RECTANGLE maps to 300x250 and every other size to
 * 320x50, and both are laid out to fill the parent. Load results go to the BannerListener given to
 * loadAd, while expand, collapse and dismiss events are ignored.
 */
package com.up.ads.adapter.banner.network;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerListener;
import com.up.ads.adnetwork.AdType;
import com.up.ads.tool.LogHelper;

public class AmazonBannerAdapter extends BannerAdapterBase {
    private AdLayout adLayout;

    @Override
    public void loadAd(BannerListener listener) {
        // This adapter needs appKey rather than adUnitId. A missing config or empty key returns
        // without calling the listener.
        if (config == null) {
            return;
        }
        if (TextUtils.isEmpty(config.appKey)) {
            LogHelper.w("AmazonBannerAdapter 配置有错，请检查配置参数");
            return;
        }
        AdRegistration.setAppKey(config.appKey);
        // The size is chosen only when the layout is created, so a change to adSize needs a
        // destroy first to take effect.
        if (adLayout == null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            if (adSize == AdType.RECTANGLE) {
                adLayout = new AdLayout(UPAdsSdk.getContext(), AdSize.SIZE_300x250);
            } else {
                adLayout = new AdLayout(UPAdsSdk.getContext(), AdSize.SIZE_320x50);
            }
            adLayout.setLayoutParams(params);
        }
        // A new listener replaces the old one on each load. A successful load sets lastLoadTime,
        // which makes hasLoaded true.
        adLayout.setListener(new com.amazon.device.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                lastLoadTime = System.currentTimeMillis();
                loading = false;
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                loading = false;
                if (listener != null) {
                    listener.onFailed("AmazonBannerAdapter failed with code: " + adError.getCode() + " message: " + adError.getMessage());
                }
            }

            @Override
            public void onAdExpanded(Ad ad) {

            }

            @Override
            public void onAdCollapsed(Ad ad) {

            }

            @Override
            public void onAdDismissed(Ad ad) {

            }
        });
        this.markLoadStarted();
        adLayout.loadAd();
    }

    @Override
    public View getView() {
        return adLayout;
    }

    @Override
    public void destroy() {
        // Clears loading and releases the layout, swallowing any error the SDK throws.
        try {
            loading = false;
            if (adLayout != null) {
                adLayout.destroy();
                adLayout = null;
            }
        } catch (Throwable e) {

        }
    }
}
