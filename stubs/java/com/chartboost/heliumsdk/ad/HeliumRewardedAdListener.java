// Stand-in for the Chartboost Helium SDK's HeliumRewardedAdListener (the SDK is not served here): the callbacks this
// project implements. Error is java.lang.Error, null on success.
package com.chartboost.heliumsdk.ad;

public interface HeliumRewardedAdListener extends HeliumInterstitialAdListener {
    void didReceiveReward(String placementName, String reward);
}
