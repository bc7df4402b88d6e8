// Stand-in for Facebook Audience Network's AdView (the SDK is not served here): only the members
// this project calls. An empty FrameLayout; no network: a load with a non-empty placement id
// succeeds, an empty one fails. Callbacks are posted to the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    /** Error code passed to onError when there is no placement id. */
    public static final int ERROR_NO_FILL = 1001;

    private final String placementId;
    private final AdSize adSize;
    private volatile AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Succeeds with no request or ad content; the real AdView fetches an ad.
     */
    public void loadAd() {
        final boolean ok = !TextUtils.isEmpty(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener l = listener;
                if (l == null) return;
                if (ok) {
                    l.onAdLoaded(AdView.this);
                } else {
                    l.onError(AdView.this, new AdError(ERROR_NO_FILL, "No placement id"));
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
