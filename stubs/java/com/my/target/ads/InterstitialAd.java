// Stand-in for myTarget's InterstitialAd (the SDK is not served here): only the members this
// project calls, plus the version field AdSdkChecker reads by reflection (named "e"). No network:
// a load with a positive slot id succeeds, slot 0 (no id) fails. show runs display → video
// completed → dismiss. Callbacks are posted to the main looper.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /** SDK version, read by reflection under this name. */
    public static final String e = "1.0.0-stub";

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }

    private final int slotId;
    private volatile InterstitialAdListener listener;
    private volatile boolean loaded;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean ok = slotId > 0;
        post(new Runnable() {
            @Override
            public void run() {
                loaded = ok;
                InterstitialAdListener l = listener;
                if (l == null) return;
                if (ok) {
                    l.onLoad(InterstitialAd.this);
                } else {
                    l.onNoAd("No slot id", InterstitialAd.this);
                }
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener l = listener;
                if (l != null) l.onDisplay(InterstitialAd.this);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener l = listener;
                if (l != null) l.onVideoCompleted(InterstitialAd.this);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener l = listener;
                if (l != null) l.onDismiss(InterstitialAd.this);
            }
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
