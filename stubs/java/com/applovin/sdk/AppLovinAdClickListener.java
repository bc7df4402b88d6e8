// Stand-in for AppLovin's AppLovinAdClickListener (the SDK is not served here): the callback this
// project implements.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
