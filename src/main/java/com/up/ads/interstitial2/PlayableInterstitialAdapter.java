/*
 * Loads and shows a playable interstitial through the playable ad library. Each load builds a new
 * ad object from config.appId and the foreign-IP flag, attaches adListener, logs the request and
 * starts loading on the caller's thread. show sets the placement and shows the ad only when it is
 * ready. adListener passes load results to the load callback and display, close and click events
 * to the listener.
 */
package com.up.ads.interstitial2;

import android.content.Context;
import android.text.TextUtils;

import com.sw.playablead.app.PlayableAdListener;
import com.sw.playablead.app.PlayableInterstitialAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.util.AdSdkChecker;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.load.config.LoadConfig;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.tool.LogHelper;

public class PlayableInterstitialAdapter extends BaseInterstitialAdapter {
    private PlayableInterstitialAd interstitialAd;
    private LoadCallback callback;

    public static PlayableInterstitialAdapter create(Context context) {
        return new PlayableInterstitialAdapter(context);
    }

    private PlayableInterstitialAdapter(Context context) {

    }

    @Override
    public String getType() {
        return AdNetwork.PLAYABLEADS.getKey();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        if (config == null) {
            return;
        }

        // A missing app id only logs a warning and returns, with no load callback.
        if (TextUtils.isEmpty(config.appId)) {
            LogHelper.w("PlayableInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        callback = loadCallback;
        // Each load makes a fresh ad object in place of any earlier one.
        interstitialAd = new PlayableInterstitialAd(UPAdsSdk.getContext(), config.appId, UPAdsSdk.sIsIpForeign);
        interstitialAd.setAdListener(adListener);
        // Debug mode follows the load config: any expire time above zero turns it on, while 0
        // leaves it off.
        interstitialAd.setDebug(LoadConfig.getInstance().getExpireTime() > 0);
        super.logRequest();
        interstitialAd.load();
    }

    @Override
    public boolean isReady() {
        // The ad object, its own ready state and the SDK check must all hold.
        return interstitialAd != null && interstitialAd.isReady() && AdSdkChecker.isPlayableAdsReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            // The placement is read from the config at show time, not at load time.
            interstitialAd.setCpApId(config.placement);
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            // The listener is detached before destroy, so no event reaches this adapter through it
            // afterwards.
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    PlayableAdListener adListener = new PlayableAdListener() {
        @Override
        public void onAdLoaded() {
            LogHelper.d("Interstitial loaded callback from " + getType());
            if (callback != null) {
                callback.onLoaded(config.buildPlacementKey());
            }
        }

        @Override
        public void onAdLoadFailed() {
            LogHelper.d("Interstitial failed callback from " + getType());
            if (callback != null) {
                callback.onError(config.buildPlacementKey(), "PlayableInterstitialAdapter failed ");
            }
        }

        @Override
        public void onAdClicked() {
            LogHelper.d("Interstitial clicked callback from " + getType());
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            LogHelper.d("Interstitial closed callback from " + getType());
            if (listener != null) {
                listener.onAdDismissed();
            }
        }

        @Override
        public void onAdDisplayed() {
            LogHelper.d("Interstitial opened callback from " + getType());
            if (listener != null) {
                listener.onAdOpened();
            }
        }
    };
}
