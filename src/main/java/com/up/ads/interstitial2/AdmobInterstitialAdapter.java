/*
 * Loads and shows a Google Mobile Ads interstitial for one configured ad unit. load checks the
 * config, builds a request carrying privacy and child-content extras, reuses or creates the
 * InterstitialAd, clears the loaded flag and then starts the load through TaskRunner. Results
 * arrive on adListener, which updates adLoaded and forwards to the stored LoadCallback and to the
 * inherited display listener. isReady and show depend on that flag or on the SDK's own loaded
 * state.
 */
package com.up.ads.interstitial2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.up.ads.UPAdsSdk;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.AdSdkChecker;

public class AdmobInterstitialAdapter extends BaseInterstitialAdapter {
    private InterstitialAd interstitialAd;
    /**
     * Written by the listener callbacks and read by isReady off the main thread, hence volatile.
     * It goes true only on onAdLoaded and false on a new load, a failure, an open or a close.
     */
    private volatile boolean adLoaded = false;

    /**
     * Kept so the asynchronous listener callbacks, which run after load returns, can report to the
     * most recent caller; each load replaces it.
     */
    private LoadCallback loadCallback;

    private AdmobInterstitialAdapter(Context context){}

    public static AdmobInterstitialAdapter create(Context context) {
        return new AdmobInterstitialAdapter(context);
    }

    @Override
    public String getType() {
        return AdNetwork.ADMOB.getKey();
    }

    @Override
    public void load(final LoadCallback callback) {
        if (config == null) return;
        if (TextUtils.isEmpty(config.adUnitId)) {
            LogHelper.w("AdmobInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        loadCallback = callback;

        // When appId is empty the SDK is not initialized here, and the load still goes ahead.
        if (!TextUtils.isEmpty(config.appId)) MobileAds.initialize(UPAdsSdk.getContext(), config.appId);

        Bundle extras = new Bundle();
        // Setting npa to "1" asks for non-personalized ads when the user has not accepted the
        // privacy info.
        if (!AccessPrivacyInfoManager.isPrivacyInfoAccepted(UPAdsSdk.getContext())) extras.putString("npa", "1");
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        if (UPAdsSdk.isChild()) {
            extras.putString("max_ad_content_rating", "G");
            adBuilder.tagForChildDirectedTreatment(true);
        }
        adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        // The ad object is created once and reused across loads, keeping the ad unit set on the
        // first load; it is rebuilt only after destroy has set it to null.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(UPAdsSdk.getContext());
            interstitialAd.setAdUnitId(config.adUnitId);
        }
        adLoaded = false;

        final AdRequest request = adBuilder.build();

        // Listener registration and loadAd run inside the task, and any Throwable there is
        // reported through the callback passed to this call rather than the stored field.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitialAd.setAdListener(adListener);
                    AdmobInterstitialAdapter.super.logRequest();
                    interstitialAd.loadAd(request);
                } catch (Throwable e) {
                    if (callback != null)
                        callback.onError(config.buildPlacementKey(), "AdmobInterstitialAdapter failed with throwable: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        boolean ready;
        // off the main thread the cached load state is used instead of isLoaded()
        if (TaskRunner.isMainThread()) {
            ready = interstitialAd != null && interstitialAd.isLoaded();
        } else {
            ready = interstitialAd != null && adLoaded;
        }
        return ready && AdSdkChecker.isAdMobReady();
    }

    @Override
    public void show() {
        // Showing does nothing unless isReady passes, so a show before a completed load is
        // silently ignored.
        if (isReady()) interstitialAd.show();
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            LogHelper.d("Interstitial closed callback from " + getType());
            super.onAdClosed();
            adLoaded = false;
            if (listener != null) listener.onAdDismissed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            LogHelper.d("Interstitial failed callback from " + getType());
            super.onAdFailedToLoad(errorCode);
            adLoaded = false;
            if (loadCallback != null) loadCallback.onError(config.buildPlacementKey(), "AdmobInterstitialAdapter failed with code: " + errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            LogHelper.d("Interstitial clicked callback from " + getType());
            super.onAdLeftApplication();
            if (listener != null) listener.onAdClicked();
        }

        @Override
        public void onAdOpened() {
            LogHelper.d("Interstitial opened callback from " + getType());
            super.onAdOpened();
            // Clearing the flag at open means isReady off the main thread reports false until
            // another load finishes.
            adLoaded = false;
            if (listener != null) listener.onAdOpened();
        }

        @Override
        public void onAdLoaded() {
            LogHelper.d("Interstitial loaded callback from " + getType());
            super.onAdLoaded();
            adLoaded = true;
            if (loadCallback != null) loadCallback.onLoaded(config.buildPlacementKey());
        }
    };
}
