package com.up.ads.wrapper.video;

/**
 * Result of RewardVideoWrapper.load.
 */
public interface UPRewardVideoLoadCallback {
    void onLoadSuccessed();

    void onLoadFailed();
}
