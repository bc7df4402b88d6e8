/*
 * Loads an AppLovin banner by handing all setup to TaskRunner, which applies privacy flags, picks
 * the SDK instance, replaces the previous view with a new one sized for the requested type and
 * starts the load. Results reach the BannerListener stored in a field, and clicks go to the
 * inherited clickListener. Because setup is deferred, getView keeps returning the old view, or
 * null, until the task has run.
 */
package com.up.ads.adapter.banner.network;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerListener;
import com.up.ads.adnetwork.AdType;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.tool.AccessPrivacyInfoManager;

public class ApplovinBannerAdapter extends BannerAdapterBase {
    private AppLovinAdView adView;
    private BannerListener bannerListener;

    @Override
    public void loadAd(BannerListener listener) {
        if (config == null) {
            return;
        }
        // Stored in a field so the callbacks, which are created later inside the task, report to
        // the listener of the most recent call.
        this.bannerListener = listener;
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception during setup is swallowed, so a failure here produces no listener
                // call.
                try {
                    Context context = UPAdsSdk.getContext();
                    // Privacy flags are set before the SDK instance is fetched. isChild marks the
                    // user as age-restricted, and consent follows whether privacy info was
                    // accepted.
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(UPAdsSdk.isChild(), context);
                    AppLovinPrivacySettings.setHasUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context), context);
                    String key = config.appKey;
                    AppLovinSdk appLovinSdk;
                    // An empty appKey falls back to the default instance for the context.
                    // Otherwise an instance is fetched for that key.
                    if (TextUtils.isEmpty(key)) {
                        appLovinSdk = AppLovinSdk.getInstance(context);
                    } else {
                        appLovinSdk = AppLovinSdk.getInstance(key, new AppLovinSdkSettings(), context);
                    }
                    // A null instance ends the task without any listener call.
                    if (appLovinSdk == null) {
                        return;
                    }
                    // A new view is made on each load, after the previous one is destroyed. For
                    // other sizes adView stays null.
                    destroy();
                    if (adSize == AdType.RECTANGLE) {
                        adView = new AppLovinAdView(appLovinSdk, AppLovinAdSize.MREC, context);
                        // The MREC width and height are converted from dp to pixels, so the view
                        // keeps the ad's fixed size on any screen density.
                        adView.setLayoutParams(new FrameLayout.LayoutParams(AppLovinSdkUtils.dpToPx(context, AppLovinAdSize.MREC.getWidth()), AppLovinSdkUtils.dpToPx(context, AppLovinAdSize.MREC.getHeight())));
                    } else if (adSize == AdType.BANNER) {
                        adView = new AppLovinAdView(appLovinSdk, AppLovinAdSize.BANNER, context);
                        // The banner spans the parent's width, with its height converted from dp
                        // to pixels.
                        adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(context, AppLovinAdSize.BANNER.getHeight())));
                    }
                    if (adView != null) {
                        adView.setAdLoadListener(new AppLovinAdLoadListener() {
                            @Override
                            public void adReceived(AppLovinAd appLovinAd) {
                                lastLoadTime = System.currentTimeMillis();
                                loading = false;
                                if (bannerListener != null) {
                                    bannerListener.onLoaded();
                                }
                            }

                            @Override
                            public void failedToReceiveAd(int errorCode) {
                                loading = false;
                                if (bannerListener != null) {
                                    bannerListener.onFailed("ApplovinBannerAdapter failed with code: " + errorCode);
                                }
                            }
                        });
                        adView.setAdClickListener(new AppLovinAdClickListener() {
                            @Override
                            public void adClicked(AppLovinAd appLovinAd) {
                                if (clickListener != null) {
                                    clickListener.onClicked();
                                }
                            }
                        });
                        // loading is set only once a view exists. For other sizes it stays false,
                        // as destroy left it.
                        markLoadStarted();
                        adView.loadNextAd();
                    }
                } catch (Throwable e) {

                }
            }
        });
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void destroy() {
        try {
            // Clears loading and releases the view; it also runs at the start of each load task.
            loading = false;
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        } catch (Throwable e) {

        }
    }
}
