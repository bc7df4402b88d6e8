// Stand-in for the Chartboost Helium SDK's HeliumInterstitialAdListener (the SDK is not served here): the callbacks
// this project implements. Error is java.lang.Error, null on success.
package com.chartboost.heliumsdk.ad;

import java.util.HashMap;

public interface HeliumInterstitialAdListener {
    void didReceiveWinningBid(String placementName, HashMap<String, String> bidInfo);

    void didCache(String placementName, Error error);

    void didShow(String placementName, Error error);

    void didClose(String placementName, Error error);
}
