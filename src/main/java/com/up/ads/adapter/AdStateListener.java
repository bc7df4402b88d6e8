package com.up.ads.adapter;

/**
 * Lifecycle callbacks an adapter reports for one ad.
 */
public interface AdStateListener {

    /** The ad opened on screen. */
    void onAdOpened();

    /** The ad failed to open. */
    void onAdOpenFailed(String message);

    /** The user earned the reward. */
    void onAdRewarded();

    /** The ad closed. */
    void onAdDismissed();

    /** The user clicked the ad. */
    void onAdClicked();
}
