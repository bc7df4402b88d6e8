// Stand-in for the playable ad SDK's PlayableAdListener (the SDK is not served here): the callbacks this project
// implements.
package com.sw.playablead.app;

public interface PlayableAdListener {
    void onAdLoaded();

    void onAdLoadFailed();

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();
}
