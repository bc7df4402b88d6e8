/*
 * Maps an ad network key to a new banner adapter for that network, but only when the matching
 * AdSdkChecker test passes. A key that matches no network, or whose SDK is not ready, yields null,
 * which callers must handle.
 */
package com.up.ads.adapter.banner;

import android.content.Context;

import com.up.ads.adapter.banner.network.AdmobBannerAdapter;
import com.up.ads.adapter.banner.network.AmazonBannerAdapter;
import com.up.ads.adapter.banner.network.ApplovinBannerAdapter;
import com.up.ads.adapter.banner.network.BannerAdapterBase;
import com.up.ads.adapter.banner.network.FacebookBannerAdapter;
import com.up.ads.adapter.banner.network.VkBannerAdapter;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.util.AdSdkChecker;

public class AdapterFactory {

    /**
     * Each call builds a fresh adapter whose config stays unset until setConfig. The key must not
     * be null, since equals is called on it. Example: the AdMob key with isAdMobReady false falls
     * through every branch and returns null.
     */
    public static BannerAdapterBase createAdapter(Context context, String key) {
        if (key.equals(AdNetwork.ADMOB.getKey()) && AdSdkChecker.isAdMobReady()) {
            return new AdmobBannerAdapter();
        } else if (key.equals(AdNetwork.FACEBOOK.getKey()) && AdSdkChecker.isFacebookCoreReady()) {
            return new FacebookBannerAdapter();
        } else if (key.equals(AdNetwork.VK.getKey()) && AdSdkChecker.isVkReady()) {
            return new VkBannerAdapter();
        } else if (key.equals(AdNetwork.APPLOVIN.getKey()) && AdSdkChecker.isAppLovinReady()) {
            return new ApplovinBannerAdapter();
        } else if (key.equals(AdNetwork.AMAZON.getKey()) && AdSdkChecker.isAmazonReady()) {
            return new AmazonBannerAdapter();
        }
        return null;
    }
}
