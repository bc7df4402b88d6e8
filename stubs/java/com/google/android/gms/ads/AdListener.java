// Stand-in for Google Mobile Ads' AdListener (the SDK is not served here): only the members this
// project calls. Callers subclass it and call super, so every method is a concrete no-op.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
