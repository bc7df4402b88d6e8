// Stand-in for the playable ad SDK's PlayableRecommendedInterstitialAd (the SDK is not served here): only the members
// this project calls. It loads with the id last given to PlayableRecommendedAd.init; behaviour is in PlayableStandInAd.
package com.sw.playablead.app;

public class PlayableRecommendedInterstitialAd extends PlayableStandInAd {
    PlayableRecommendedInterstitialAd() {
    }

    @Override
    String adId() {
        return PlayableRecommendedAd.appId();
    }

    public void setAdListener(PlayableAdListener listener) {
        listen(listener);
    }
}
