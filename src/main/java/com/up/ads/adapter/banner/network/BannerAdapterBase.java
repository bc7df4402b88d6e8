/*
 * Shared state for banner adapters: subclasses call markLoadStarted before a network load, clear
 * loading in their callbacks and set lastLoadTime on success. Callers read isLoading, hasLoaded
 * and isDestroyed. adSize defaults to BANNER.
 */
package com.up.ads.adapter.banner.network;

import android.view.View;

import com.up.ads.adapter.banner.BannerClickListener;
import com.up.ads.adapter.banner.BannerListener;
import com.up.ads.adnetwork.AdType;
import com.up.ads.adnetwork.AdUnit;

public abstract class BannerAdapterBase {
    protected long lastLoadTime;
    protected long loadStartTime;
    protected boolean loading;
    protected boolean destroyed;
    protected AdType adSize = AdType.BANNER;
    protected AdUnit config;
    protected BannerClickListener clickListener;

    public void markLoadStarted() {
        loadStartTime = System.currentTimeMillis();
        loading = true;
    }

    // A load still pending after one minute is no longer treated as loading.
    public boolean isLoading() {
        // Example: a load marked at 1,000 ms still reads as loading at 61,000 ms, a difference of
        // 60,000. At 61,001 ms it does not, and loading is cleared even if a callback is still
        // due.
        if (System.currentTimeMillis() - loadStartTime > 60000) {
            loading = false;
        }
        return loading;
    }

    public void stopLoading() {
        loading = false;
    }

    public void setAdSize(AdType adSize) {
        this.adSize = adSize;
    }

    public void setConfig(AdUnit config) {
        this.config = config;
    }

    public AdUnit getConfig() {
        return config;
    }

    public void setClickListener(BannerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * lastLoadTime stays 0 until the first successful load, and neither failures nor destroy reset
     * it.
     */
    public boolean hasLoaded() {
        return lastLoadTime != 0;
    }

    public abstract void loadAd(BannerListener listener);

    public abstract View getView();

    public abstract void destroy();
}
