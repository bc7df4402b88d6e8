// Stand-in for Google Mobile Ads' rewarded.RewardedAdLoadCallback (the SDK is not served here):
// the callbacks this project overrides, as concrete no-ops.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
