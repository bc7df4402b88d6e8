package com.up.ads.wrapper.video;

/**
 * What the game hears about a shown reward video: onVideoAdReward or onVideoAdDontReward, then
 * onVideoAdClosed. Calls arrive on a background thread.
 */
public interface UPRewardVideoAdListener {
    void onVideoAdDisplayed();

    void onVideoAdClicked();

    void onVideoAdReward();

    /**
     * Comes instead of onVideoAdReward, and onVideoAdClosed still follows.
     */
    void onVideoAdDontReward(String reason);

    void onVideoAdClosed();
}
