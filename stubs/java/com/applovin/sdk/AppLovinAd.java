// Stand-in for AppLovin's AppLovinAd (the SDK is not served here): only the member this project
// calls.
package com.applovin.sdk;

public interface AppLovinAd {
    String getZoneId();
}
