// Part of the stand-in for the playable ad SDK (the SDK is not served here): the load/show behaviour the four ad
// classes share. No network: a load with a non-empty id succeeds (onAdLoaded), an empty id fails (onAdLoadFailed).
// show posts onAdDisplayed, onAdReward for rewarded listeners, then onAdClosed. Callbacks go to the main looper.
package com.sw.playablead.app;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

abstract class PlayableStandInAd {
    private volatile PlayableAdListener listener;
    private volatile boolean ready;

    /** The app or placement id a load uses. */
    abstract String adId();

    void listen(PlayableAdListener l) {
        listener = l;
    }

    public void load() {
        final boolean ok = !TextUtils.isEmpty(adId());
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                ready = ok;
                PlayableAdListener l = listener;
                if (l == null) return;
                if (ok) l.onAdLoaded();
                else l.onAdLoadFailed();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) return;
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                PlayableAdListener l = listener;
                if (l == null) return;
                l.onAdDisplayed();
                if (l instanceof PlayableRewardListener) ((PlayableRewardListener) l).onAdReward();
                l.onAdClosed();
            }
        });
    }

    void release() {
        ready = false;
        listener = null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
