// Stand-in for the AdColony SDK's AdColonyInterstitial (the SDK is not served here): only the members this project calls.
// show posts onOpened then onClosed; a shown or destroyed ad counts as expired.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {
    private final String zoneId;
    private AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean show() {
        if (expired) return false;
        expired = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdColonyInterstitialListener l = listener;
                if (l == null) return;
                l.onOpened(AdColonyInterstitial.this);
                l.onClosed(AdColonyInterstitial.this);
            }
        });
        return true;
    }

    public boolean destroy() {
        expired = true;
        return true;
    }

    public void setListener(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }
}
