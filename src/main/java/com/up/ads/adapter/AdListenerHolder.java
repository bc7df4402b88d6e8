/*
 * Holds one process-wide AdStateListener each for interstitial, banner and rewarded ads in static
 * fields, so code that sets a listener and code that later reads it share it without passing
 * references. Each getter returns null until its setter runs, and each setter replaces the earlier
 * value.
 */
package com.up.ads.adapter;

public class AdListenerHolder {
    private static AdStateListener interstitialListener;
    private static AdStateListener bannerListener;
    private static AdStateListener rewardedListener;

    public static AdStateListener getInterstitialListener() {
        return interstitialListener;
    }

    public static void setInterstitialListener(AdStateListener interstitialListener) {
        AdListenerHolder.interstitialListener = interstitialListener;
    }

    public static AdStateListener getBannerListener() {
        return bannerListener;
    }

    public static void setBannerListener(AdStateListener bannerListener) {
        AdListenerHolder.bannerListener = bannerListener;
    }

    public static AdStateListener getRewardedListener() {
        return rewardedListener;
    }

    public static void setRewardedListener(AdStateListener rewardedListener) {
        AdListenerHolder.rewardedListener = rewardedListener;
    }
}
