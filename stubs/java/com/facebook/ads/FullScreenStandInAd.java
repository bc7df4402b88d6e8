// Part of the Facebook Audience Network stand-in (the SDK is not served here): the load and show
// logic the InterstitialAd and RewardedVideoAd stand-ins share. A load with a placement id (and,
// from a bid, a non-empty payload) succeeds, otherwise it fails; show posts the kind's three show
// callbacks in order. Callbacks are posted to the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

abstract class FullScreenStandInAd<L extends AdListener> implements Ad {
    /** Error code passed to onError when there is no placement id or bid payload. */
    public static final int ERROR_NO_FILL = 1001;

    private final String placementId;
    volatile L listener;
    private volatile boolean loaded;
    private volatile boolean destroyed;

    FullScreenStandInAd(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        load(!TextUtils.isEmpty(placementId));
    }

    public void loadAdFromBid(String payload) {
        load(!TextUtils.isEmpty(placementId) && !TextUtils.isEmpty(payload));
    }

    private void load(final boolean ok) {
        post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                loaded = ok;
                L l = listener;
                if (l == null) return;
                if (ok) {
                    l.onAdLoaded(FullScreenStandInAd.this);
                } else {
                    l.onError(FullScreenStandInAd.this, new AdError(ERROR_NO_FILL, "No placement id or bid payload"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Only destroy invalidates here; the real SDK also invalidates a loaded ad when it expires.
     */
    public boolean isAdInvalidated() {
        return destroyed;
    }

    /** The kind's show callbacks, in the order they are posted. */
    abstract void shown(L l, int step);

    public boolean show() {
        if (!loaded || destroyed) return false;
        loaded = false;
        for (int i = 0; i < 3; i++) {
            final int step = i;
            post(new Runnable() {
                @Override
                public void run() {
                    L l = listener;
                    if (l != null) shown(l, step);
                }
            });
        }
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
