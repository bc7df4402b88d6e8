package com.up.ads.wrapper.interstitial;

/**
 * Result of UPInterstitialWrapper.load; both methods get the wrapper's placement.
 */
public interface UPInterstitialLoadCallback {
    void onLoadSuccessed(String placement);

    void onLoadFailed(String placement);
}
