package com.up.ads.adapter;

/**
 * Lifecycle callbacks an adapter reports for one ad.
 */
public interface AdStateListener {

    void onAdLoaded();

    void onAdFailed(String message);

    void onAdShown();

    void onAdClosed();

    void onAdClicked();
}
