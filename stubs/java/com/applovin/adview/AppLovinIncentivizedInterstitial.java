// Stand-in for AppLovin's AppLovinIncentivizedInterstitial (the SDK is not served here): only the
// members this project calls. preload asks the SDK's ad service for an ad (any ad without a zone;
// with a zone, only a non-empty zone id succeeds). show runs displayed → hidden, posted to the
// main looper; the ad is no longer ready after show.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    private final AppLovinSdk sdk;
    private final String zoneId;
    private final boolean hasZone;
    private volatile AppLovinAd readyAd;

    private AppLovinIncentivizedInterstitial(String zoneId, boolean hasZone, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.hasZone = hasZone;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null, false, sdk);
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, true, sdk);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        readyAd = null;
        AppLovinAdLoadListener wrapper = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                readyAd = ad;
                if (listener != null) listener.adReceived(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                readyAd = null;
                if (listener != null) listener.failedToReceiveAd(errorCode);
            }
        };
        if (hasZone) {
            sdk.getAdService().loadNextAdForZoneId(zoneId, wrapper);
        } else {
            sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, wrapper);
        }
    }

    public boolean isAdReadyToDisplay() {
        return readyAd != null;
    }

    /**
     * The reward and video-playback listener arguments are only ever null in this project, so
     * they are typed Object here and never called.
     */
    public void show(Context context, String placement, Object rewardListener, Object playbackListener,
                     final AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        // clickListener is ignored, so adClicked never fires in this stub; the real SDK calls it
        // when the user taps the ad.
        final AppLovinAd ad = readyAd;
        if (ad == null) return;
        readyAd = null;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) displayListener.adDisplayed(ad);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) displayListener.adHidden(ad);
            }
        });
    }
}
