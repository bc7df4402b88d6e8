// Stand-in for Facebook Audience Network's RewardedVideoAdListener (the SDK is not served here):
// the callbacks this project implements.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
