// Stand-in for Facebook Audience Network's InterstitialAd (the SDK is not served here): only the
// members this project calls (FullScreenStandInAd holds them). show runs displayed → impression →
// dismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenStandInAd<InterstitialAdListener> {

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    /**
     * Dismissed at once, unlike real ads.
     */
    @Override
    void shown(InterstitialAdListener l, int step) {
        if (step == 0) l.onInterstitialDisplayed(this);
        if (step == 1) l.onLoggingImpression(this);
        if (step == 2) l.onInterstitialDismissed(this);
    }
}
