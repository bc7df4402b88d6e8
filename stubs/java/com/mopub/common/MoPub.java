// Stand-in for the MoPub SDK's MoPub class (the SDK is not served here): only the members this project calls.
// initializeSdk has nothing to fetch and posts onInitializationFinished to the main looper.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInitializationFinished();
            }
        });
    }
}
