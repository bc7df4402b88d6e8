// Stand-in for Google Mobile Ads' AdMobAdapter (the SDK is not served here): the project only
// uses AdMobAdapter.class as the key for AdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
