package com.up.ads.debug;

import android.util.Log;

import java.util.Arrays;

/**
 * Debug output of the ad flow: each method logs what it is given under its own name. Output only,
 * nothing reads it back.
 */
public class DebugLogger {

    private static final String TAG = "UpAdsDebug";

    /**
     * Everything goes at debug level under one tag, so filtering by the tag shows the whole flow.
     * log("a", 3) writes "log [a, 3]"; a nested array prints as its identity, not its contents.
     */
    private static void write(String what, Object[] details) {
        Log.d(TAG, what + " " + Arrays.toString(details));
    }

    /**
     * log(null) passes a null array and writes "log null".
     */
    public static void log(Object... details) {
        write("log", details);
    }

    public static void debug(Object... details) {
        write("debug", details);
    }

    public static void error(Object... details) {
        write("error", details);
    }

    public static void info(Object... details) {
        write("info", details);
    }

    /**
     * These methods differ only in the label written before the details; the label is the method's
     * own name.
     */
    public static void logClick(Object... details) {
        write("logClick", details);
    }

    public static void logClickInfo(Object... details) {
        write("logClickInfo", details);
    }

    public static void logClicked(Object... details) {
        write("logClicked", details);
    }

    public static void logClose(Object... details) {
        write("logClose", details);
    }

    public static void logCloseInfo(Object... details) {
        write("logCloseInfo", details);
    }

    public static void logClosed(Object... details) {
        write("logClosed", details);
    }

    public static void logConfig(Object... details) {
        write("logConfig", details);
    }

    public static void logConfigMissing(Object... details) {
        write("logConfigMissing", details);
    }

    public static void logDetail(Object... details) {
        write("logDetail", details);
    }

    public static void logDisplayed(Object... details) {
        write("logDisplayed", details);
    }

    public static void logFailed(Object... details) {
        write("logFailed", details);
    }

    public static void logFailure(Object... details) {
        write("logFailure", details);
    }

    public static void logLoaded(Object... details) {
        write("logLoaded", details);
    }

    public static void logLoading(Object... details) {
        write("logLoading", details);
    }

    public static void logMessage(Object... details) {
        write("logMessage", details);
    }

    public static void logOpen(Object... details) {
        write("logOpen", details);
    }

    public static void logPlacement(Object... details) {
        write("logPlacement", details);
    }

    public static void logPlay(Object... details) {
        write("logPlay", details);
    }

    public static void logPluginShow(Object... details) {
        write("logPluginShow", details);
    }

    public static void logPluginShowDid(Object... details) {
        write("logPluginShowDid", details);
    }

    public static void logRequested(Object... details) {
        write("logRequested", details);
    }

    public static void logReward(Object... details) {
        write("logReward", details);
    }

    public static void logRewardCancel(Object... details) {
        write("logRewardCancel", details);
    }

    public static void logRewardClick(Object... details) {
        write("logRewardClick", details);
    }

    public static void logRewardClose(Object... details) {
        write("logRewardClose", details);
    }

    public static void logRewardGiven(Object... details) {
        write("logRewardGiven", details);
    }

    public static void logShow(Object... details) {
        write("logShow", details);
    }

    public static void logSuccess(Object... details) {
        write("logSuccess", details);
    }

    public static void logTooShort(Object... details) {
        write("logTooShort", details);
    }
}
