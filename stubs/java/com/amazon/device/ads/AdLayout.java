// Stand-in for Amazon Mobile Ads' AdLayout (the SDK is not served here): only the members this
// project calls. An empty FrameLayout; no network: a load succeeds when a non-empty app key was
// set through AdRegistration.setAppKey, and fails otherwise. Callbacks are posted to the main
// looper.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    /** Error code passed to onAdFailedToLoad when no app key is set. */
    public static final int ERROR_NO_APP_KEY = 1;

    private final AdSize adSize;
    private volatile AdListener listener;

    public AdLayout(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean ok = !TextUtils.isEmpty(AdRegistration.appKey());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener l = listener;
                if (l == null) return;
                if (ok) {
                    l.onAdLoaded(AdLayout.this, new AdProperties());
                } else {
                    l.onAdFailedToLoad(AdLayout.this, new AdError(ERROR_NO_APP_KEY, "No app key set"));
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
