// Stand-in for Amazon Mobile Ads' AdProperties (the SDK is not served here): the project only
// receives it in onAdLoaded and reads nothing from it.
package com.amazon.device.ads;

public class AdProperties {
    AdProperties() {
    }
}
