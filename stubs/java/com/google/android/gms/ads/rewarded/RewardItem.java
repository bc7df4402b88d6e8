// Stand-in for Google Mobile Ads' rewarded.RewardItem (the SDK is not served here): the project
// only receives it in onUserEarnedReward and reads nothing from it.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
