package com.up.ads.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, in one file. Absent values read as 0, false or "".
 */
public class PrefsHelper {

    private static final String PREFS_NAME = "up_ads_prefs";

    private static SharedPreferences prefs(Context context) {
        // The application context keeps an Activity passed in from being held; every key shares
        // this one private file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    /**
     * Same as getBoolean: false when the key was never set.
     */
    public static boolean isGdprRequired(Context context, String key) {
        return getBoolean(context, key);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getShowCount(Context context, String key) {
        return getInt(context, key);
    }

    public static void saveShowCount(Context context, String key, int count) {
        putInt(context, key, count);
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // An absent key reads as "", never null; AdsConfigFactory takes "" as nothing fetched.
        return prefs(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
