// Stand-in for the playable ad SDK's PlayableRewardListener (the SDK is not served here): the rewarded callbacks this
// project implements.
package com.sw.playablead.app;

public interface PlayableRewardListener extends PlayableAdListener {
    void onAdReward();

    void onAdNoReward(String reason);
}
