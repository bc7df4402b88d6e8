// Stand-in for Facebook Audience Network bidding's FBAdBidFormat (the SDK is not served here):
// only the constants this project uses.
package com.facebook.bidding;

public enum FBAdBidFormat {
    INTERSTITIAL,
    REWARDED_VIDEO
}
