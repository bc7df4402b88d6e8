// Stand-in for AppLovin's AppLovinAdLoadListener (the SDK is not served here): the callbacks this
// project implements.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
