// Stand-in for the Chartboost SDK's Chartboost class (the SDK is not served here): only the members this project calls.
// No network: caching a non-empty location succeeds, an empty one fails; start reports didInitialize when app id and
// signature are given. Every delegate call is posted to the main looper.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    /** Version reported by getSDKVersion. */
    public static final String VERSION_NAME = "8.0.3";

    private static ChartboostDelegate delegate;
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewardedVideos = new HashSet<>();

    public static void setDelegate(ChartboostDelegate d) {
        delegate = d;
    }

    /**
     * Ignored here; the real SDK keeps this setting and limits the data it collects.
     */
    public static void restrictDataCollection(Context context, boolean restrict) {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature)) return;
        post(new Runnable() {
            @Override
            public void run() {
                ChartboostDelegate d = delegate;
                if (d != null) d.didInitialize();
            }
        });
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void cacheInterstitial(final String location) {
        final boolean ok = !TextUtils.isEmpty(location);
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) interstitials.add(location);
                ChartboostDelegate d = delegate;
                if (d == null) return;
                if (ok) d.didCacheInterstitial(location);
                else d.didFailToLoadInterstitial(location, CBError.CBImpressionError.INVALID_LOCATION);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return location != null && interstitials.contains(location);
    }

    public static void showInterstitial(final String location) {
        if (!hasInterstitial(location)) return;
        interstitials.remove(location);
        post(new Runnable() {
            @Override
            public void run() {
                ChartboostDelegate d = delegate;
                if (d == null) return;
                d.didDisplayInterstitial(location);
                d.didCloseInterstitial(location);
            }
        });
    }

    public static void cacheRewardedVideo(final String location) {
        final boolean ok = !TextUtils.isEmpty(location);
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) rewardedVideos.add(location);
                ChartboostDelegate d = delegate;
                if (d == null) return;
                if (ok) d.didCacheRewardedVideo(location);
                else d.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.INVALID_LOCATION);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return location != null && rewardedVideos.contains(location);
    }

    public static void showRewardedVideo(final String location) {
        if (!hasRewardedVideo(location)) return;
        rewardedVideos.remove(location);
        post(new Runnable() {
            @Override
            public void run() {
                ChartboostDelegate d = delegate;
                if (d == null) return;
                d.didDisplayRewardedVideo(location);
                d.didCloseRewardedVideo(location);
            }
        });
    }

    public static String getSDKVersion() {
        return VERSION_NAME;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
