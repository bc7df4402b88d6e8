// Stand-in for AppLovin's AppLovinAdDisplayListener (the SDK is not served here): the callbacks
// this project implements.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
