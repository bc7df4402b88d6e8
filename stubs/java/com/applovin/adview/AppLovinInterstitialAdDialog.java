// Stand-in for AppLovin's AppLovinInterstitialAdDialog (the SDK is not served here): only the
// members this project calls. showAndRender runs displayed → hidden, posted to the main looper.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
    private volatile AppLovinAdDisplayListener displayListener;
    private volatile AppLovinAdClickListener clickListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The click listener never fires here; the real dialog calls it on taps.
     */
    public void showAndRender(final AppLovinAd ad) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                AppLovinAdDisplayListener l = displayListener;
                if (l != null) l.adDisplayed(ad);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                AppLovinAdDisplayListener l = displayListener;
                if (l != null) l.adHidden(ad);
            }
        });
    }
}
