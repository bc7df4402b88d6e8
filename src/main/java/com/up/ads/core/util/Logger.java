package com.up.ads.core.util;

import android.util.Log;

/**
 * Log output of the analytics pipeline. Callers decide with DebugFlags whether to log.
 */
public class Logger {
    private static final String TAG = "UpAnalysis";

    public static void log(String msg) {
        // String.valueOf turns null into "null", because Log.i throws on a null message.
        Log.i(TAG, String.valueOf(msg));
    }
}
