// Stand-in for the Chartboost Helium SDK's HeliumRewardedAd (the SDK is not served here): only the members this
// project calls. It loads and shows as the HeliumInterstitialAd stand-in does, and show also posts
// didReceiveReward between didShow and didClose. All callbacks go to the main looper.
package com.chartboost.heliumsdk.ad;

public class HeliumRewardedAd extends HeliumInterstitialAd {
    private final HeliumRewardedAdListener listener;

    public HeliumRewardedAd(String placementName, HeliumRewardedAdListener listener) {
        super(placementName, listener);
        this.listener = listener;
    }

    @Override
    void rewardShown() {
        if (listener != null) {
            listener.didReceiveReward(placementName, "1");
        }
    }
}
