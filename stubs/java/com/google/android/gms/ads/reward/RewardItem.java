// Stand-in for Google Mobile Ads' reward.RewardItem (the SDK is not served here): the project
// only receives it in onRewarded and reads nothing from it.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
