// Stand-in for AppLovin's AppLovinSdkSettings (the SDK is not served here): the project only
// creates it with the default constructor.
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
