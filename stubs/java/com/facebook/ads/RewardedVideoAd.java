// Stand-in for Facebook Audience Network's RewardedVideoAd (the SDK is not served here): only the
// members this project calls. No network: a load with a non-empty placement id (and, from a bid,
// a non-empty payload) succeeds, otherwise it fails. show runs impression → completed (the
// reward) → closed. Callbacks are posted to the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardedVideoAd implements Ad {
    /** Error code passed to onError when there is no placement id or bid payload. */
    public static final int ERROR_NO_FILL = 1001;

    private final String placementId;
    private volatile RewardedVideoAdListener listener;
    private volatile boolean loaded;
    private volatile boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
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
                RewardedVideoAdListener l = listener;
                if (l == null) return;
                if (ok) {
                    l.onAdLoaded(RewardedVideoAd.this);
                } else {
                    l.onError(RewardedVideoAd.this, new AdError(ERROR_NO_FILL, "No placement id or bid payload"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public boolean show() {
        if (!loaded || destroyed) return false;
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = listener;
                if (l != null) l.onLoggingImpression(RewardedVideoAd.this);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = listener;
                if (l != null) l.onRewardedVideoCompleted();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = listener;
                if (l != null) l.onRewardedVideoClosed();
            }
        });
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
