// Stand-in for the Chartboost Helium SDK's HeliumSdk class (the SDK is not served here): only the members this project
// calls. start reports didInitialize(null) when app id and signature are given, else an Error; posted to the main looper.
package com.chartboost.heliumsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class HeliumSdk {
    /** Version reported by getVersion. */
    public static final String VERSION_NAME = "2.0.0";

    public interface HeliumSdkListener {
        void didInitialize(Error error);
    }

    private static boolean subjectToCoppa;
    private static boolean subjectToGDPR;
    private static boolean userHasGivenConsent;

    public static void start(Context context, String appId, String appSignature, final HeliumSdkListener listener) {
        if (listener == null) return;
        final Error error = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature)
                ? new Error("Helium start failed: app id and signature are required") : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.didInitialize(error);
            }
        });
    }

    /**
     * Stored but never read here; the real SDK applies these privacy flags to its ad requests.
     */
    public static void setSubjectToCoppa(boolean value) {
        subjectToCoppa = value;
    }

    public static void setSubjectToGDPR(boolean value) {
        subjectToGDPR = value;
    }

    public static void setUserHasGivenConsent(boolean value) {
        userHasGivenConsent = value;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static String getVersion() {
        return VERSION_NAME;
    }
}
