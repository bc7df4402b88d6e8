package com.up.ads.wrapper.interstitial;

/**
 * What the game hears about a shown interstitial. Calls arrive on the main thread.
 */
public interface UPInterstitialAdListener {
    void onDisplayed();

    void onClicked();

    void onClosed();
}
