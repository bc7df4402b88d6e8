// Stand-in for the Chartboost Helium SDK's HeliumInterstitialAd (the SDK is not served here): only the members this
// project calls. load of a non-empty placement posts didReceiveWinningBid then didCache(null); an empty one posts
// didCache(Error). show posts didShow then didClose. All callbacks go to the main looper.
package com.chartboost.heliumsdk.ad;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public class HeliumInterstitialAd {
    final String placementName;
    private final HeliumInterstitialAdListener listener;
    private boolean ready;

    public HeliumInterstitialAd(String placementName, HeliumInterstitialAdListener listener) {
        this.placementName = placementName;
        this.listener = listener;
    }

    public void load() {
        final boolean ok = !TextUtils.isEmpty(placementName);
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                ready = ok;
                if (listener == null) return;
                if (ok) {
                    HashMap<String, String> bid = new HashMap<>();
                    bid.put("placement_name", placementName);
                    bid.put("price", "1.0");
                    listener.didReceiveWinningBid(placementName, bid);
                    listener.didCache(placementName, null);
                } else {
                    listener.didCache(placementName, new Error("no placement"));
                }
            }
        });
    }

    public boolean readyToShow() {
        return ready;
    }

    public void show() {
        final boolean wasReady = ready;
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (!wasReady) {
                    listener.didShow(placementName, new Error("ad not ready"));
                    return;
                }
                listener.didShow(placementName, null);
                rewardShown();
                listener.didClose(placementName, null);
            }
        });
    }

    /** Called between didShow and didClose; the rewarded ad pays out here. */
    void rewardShown() {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
