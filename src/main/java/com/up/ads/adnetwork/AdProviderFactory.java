/*
 * Maps an ad type to the factory that builds its adapters; each factory turns a context and a
 * network key string into a BaseAdAdapter.
 */
package com.up.ads.adnetwork;

import android.content.Context;

import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.interstitial.InterstitialAdapterFactory;
import com.up.ads.reward.RewardAdapterFactory;

public abstract class AdProviderFactory {

    public static AdProviderFactory createProvider(AdType adType) {
        if (adType == AdType.INTERSTITIAL) {
            return new InterstitialAdapterFactory();
        } else if (adType == AdType.REWARDVIDEO) {
            return new RewardAdapterFactory();
        }
        // Banner, rectangle and icon have no factory and get null, so callers must check the
        // result.
        return null;
    }

    /**
     * adNetworkKey is an AdNetwork key string.
     */
    public abstract BaseAdAdapter createAdInstance(Context context, String adNetworkKey);
}
