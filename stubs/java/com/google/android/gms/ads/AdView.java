// Stand-in for Google Mobile Ads' AdView (the SDK is not served here): only the members this
// project calls. An empty FrameLayout; no network: a load with a non-empty ad unit id succeeds,
// an empty one fails. Callbacks are posted to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    /** Error code passed to onAdFailedToLoad when there is no ad unit id. */
    public static final int ERROR_NO_AD_UNIT_ID = 1;

    private volatile String adUnitId;
    private volatile AdListener listener;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Missing unit id fails the load; the real AdView throws if unit id or size is unset.
     */
    public void loadAd(AdRequest request) {
        final boolean ok = !TextUtils.isEmpty(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener l = listener;
                if (l == null) return;
                if (ok) {
                    l.onAdLoaded();
                } else {
                    l.onAdFailedToLoad(ERROR_NO_AD_UNIT_ID);
                }
            }
        });
    }

    /** A tap on the ad leaves the app for the advertiser: onAdLeftApplication. */
    @Override
    public boolean performClick() {
        AdListener l = listener;
        if (l != null) l.onAdLeftApplication();
        return super.performClick();
    }

    public void destroy() {
        listener = null;
    }
}
