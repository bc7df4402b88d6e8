// Stand-in for the playable ad SDK's PlayableRecommendedRewardAd (the SDK is not served here): only the members this
// project calls. It loads with the id last given to PlayableRecommendedAd.init; behaviour is in PlayableStandInAd.
package com.sw.playablead.app;

public class PlayableRecommendedRewardAd extends PlayableStandInAd {
    PlayableRecommendedRewardAd() {
    }

    @Override
    String adId() {
        return PlayableRecommendedAd.appId();
    }

    public void setAdListener(PlayableRewardListener listener) {
        listen(listener);
    }
}
