// Stand-in for Google Mobile Ads' rewarded.RewardedAdCallback (the SDK is not served here): the
// callbacks this project overrides, as concrete no-ops.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public void onUserEarnedReward(RewardItem reward) {
    }

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
