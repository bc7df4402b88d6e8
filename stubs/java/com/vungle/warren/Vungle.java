// Stand-in for the Vungle SDK's Vungle class (the SDK is not served here): only the members this project calls.
// No network: init with a non-empty app id succeeds; after init, loading a non-empty placement succeeds and an empty
// one fails; playAd posts onAdStart then onAdEnd. Callbacks are posted to the main looper.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    /** SDK version, read by reflection. */
    public static final String VERSION_NAME = "6.5.3";

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private static boolean initialized;
    private static Consent consent;
    private static String consentMessageVersion;
    private static final Set<String> loaded = new HashSet<>();

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(String appId, Context context, final InitCallback callback) {
        final boolean ok = !TextUtils.isEmpty(appId) && context != null;
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) initialized = true;
                // A null callback is skipped here; Vungle's init throws IllegalArgumentException
                // for one.
                if (callback == null) return;
                if (ok) callback.onSuccess();
                else callback.onError(new IllegalArgumentException("Vungle init needs an app id and a context"));
            }
        });
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consent = status;
        Vungle.consentMessageVersion = consentMessageVersion;
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        final boolean ok = initialized && !TextUtils.isEmpty(placementId);
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) loaded.add(placementId);
                if (callback == null) return;
                if (ok) callback.onAdLoad(placementId);
                else callback.onError(placementId, new IllegalStateException(
                        initialized ? "no placement id" : "Vungle is not initialized"));
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return placementId != null && loaded.contains(placementId);
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        final boolean playable = canPlayAd(placementId);
        loaded.remove(placementId);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (!playable) {
                    callback.onError(placementId, new IllegalStateException("no ad loaded for " + placementId));
                    return;
                }
                callback.onAdStart(placementId);
                // Always a completed, unclicked view here; Vungle reports what the viewer did.
                callback.onAdEnd(placementId, true, false);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
