// Stand-in for AppLovin's AppLovinAdView (the SDK is not served here): only the members this
// project calls. An empty FrameLayout whose loadNextAd asks the SDK's ad service for the next ad
// (no network; callbacks posted to the main looper).
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    private final AppLovinSdk sdk;
    private final AppLovinAdSize adSize;
    private volatile AppLovinAdLoadListener loadListener;
    private volatile AppLovinAdClickListener clickListener;
    private volatile boolean destroyed;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize adSize, Context context) {
        super(context);
        this.sdk = sdk;
        this.adSize = adSize;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.loadListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Nothing is drawn and adClicked never fires here; the real view shows the ad and reports
     * taps.
     */
    public void loadNextAd() {
        sdk.getAdService().loadNextAd(adSize, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                AppLovinAdLoadListener l = loadListener;
                if (!destroyed && l != null) l.adReceived(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                AppLovinAdLoadListener l = loadListener;
                if (!destroyed && l != null) l.failedToReceiveAd(errorCode);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loadListener = null;
        clickListener = null;
    }
}
