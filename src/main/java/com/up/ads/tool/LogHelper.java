package com.up.ads.tool;

import android.content.Context;
import android.util.Log;

import com.up.ads.BuildConfig;
import com.up.ads.UpBaseSdk;

import java.io.File;

/**
 * The SDK's log. i/d/w/e print only in debug mode (the config's debug switch, or a file named
 * LOG_MODE_FILE in the app's files folder); the cpLog* lines for the game's developer print while
 * BuildConfig.ADS_CLOG_OPEN and the cp log switch (UPAdsSdk.setDebuggable) are both on.
 */
public class LogHelper {

    public static final String LOG_MODE_FILE = "up_ads_log";

    /**
     * Public and mutable. setTAG changes the tag of every later line, including the cpLog* lines.
     */
    public static String TAG = "UpAds";
    private static volatile boolean debugMode;

    public static void setTAG(String tag) {
        TAG = tag;
    }

    public static void enableDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    /**
     * Only turns debug mode on. A missing file leaves the current setting, and
     * enableDebugMode(false) can still turn it off.
     */
    public static void enableLogModeByFile(Context context) {
        if (new File(context.getFilesDir(), LOG_MODE_FILE).exists()) {
            debugMode = true;
        }
    }

    public static void i(String msg) {
        if (debugMode) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (debugMode) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (debugMode) {
            // String.valueOf turns a null msg into the text "null".
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg, Throwable th) {
        if (debugMode) {
            Log.e(TAG, msg, th);
        }
    }

    public static void cpLogI(String msg) {
        // Both switches are checked on each call, so toggling setDebuggable takes effect at once.
        if (BuildConfig.ADS_CLOG_OPEN && UpBaseSdk.isDebuggable()) {
            Log.i(TAG, msg);
        }
    }

    public static void cpLogW(String msg) {
        if (BuildConfig.ADS_CLOG_OPEN && UpBaseSdk.isDebuggable()) {
            Log.w(TAG, msg);
        }
    }

    public static void cpLogE(String msg) {
        if (BuildConfig.ADS_CLOG_OPEN && UpBaseSdk.isDebuggable()) {
            Log.e(TAG, msg);
        }
    }
}
