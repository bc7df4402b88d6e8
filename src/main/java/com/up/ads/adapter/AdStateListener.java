package com.up.ads.adapter;

/**
 * Lifecycle callbacks an adapter reports for one ad.
 */
public interface AdStateListener {

    /** The ad opened on screen. */
    void onAdLoaded();

    /** The ad failed to open. */
    void onAdFailed(String message);

    /** The user earned the reward. */
    void onAdShown();

    /** The ad closed. */
    void onAdDismissed();

    /** The user clicked the ad. */
    void onAdClicked();
}
