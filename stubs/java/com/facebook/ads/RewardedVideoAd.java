// Stand-in for Facebook Audience Network's RewardedVideoAd (the SDK is not served here): only the
// members this project calls (FullScreenStandInAd holds them). show runs impression → completed
// (the reward) → closed.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenStandInAd<RewardedVideoAdListener> {

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    /**
     * Closed at once, unlike real video.
     */
    @Override
    void shown(RewardedVideoAdListener l, int step) {
        if (step == 0) l.onLoggingImpression(this);
        if (step == 1) l.onRewardedVideoCompleted();
        if (step == 2) l.onRewardedVideoClosed();
    }
}
