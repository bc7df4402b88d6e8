// Stand-in for the MoPub SDK's SdkInitializationListener (the SDK is not served here): the callback this project
// implements.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
