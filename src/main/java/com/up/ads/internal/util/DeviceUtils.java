package com.up.ads.internal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;

import com.up.ads.strings3.ParamKeys;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device facts sent with the analytics requests. Each getter returns a plain default (0, "") when
 * the fact cannot be read.
 */
public class DeviceUtils {

    /**
     * The Cookie header value of analytics requests: the app's package and language.
     */
    public static String buildCookie(Context context) {
        if (context == null) {
            return "";
        }
        // Package, then language, joined with "; " as in a Cookie header.
        return ParamKeys.COOKIE_PACKAGE + "=" + context.getPackageName() + "; " + ParamKeys.LANGUAGE + "=" + getLanguageCode();
    }

    public static String getLocaleCode() {
        return Locale.getDefault().toString();
    }

    public static String getLanguageCode() {
        // The bare language, e.g. "en", where getLocaleCode gives "en_US".
        return Locale.getDefault().getLanguage();
    }

    /**
     * Total memory in kB, from the MemTotal line of /proc/meminfo.
     */
    public static long getRamSize() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // "MemTotal:  3841236 kB" keeps only its digits: 3841236. A line with no
                    // digits throws and so ends in 0.
                    return Long.parseLong(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (Exception ignored) {
        }
        // Also 0 when the file cannot be read or has no MemTotal line.
        return 0;
    }

    public static long getDiskSize(Context context) {
        try {
            // Bytes of the volume holding the app's files directory.
            return new StatFs(context.getFilesDir().getPath()).getTotalBytes();
        } catch (Throwable t) {
            return 0;
        }
    }

    public static long getStorageFree(Context context) {
        try {
            return new StatFs(context.getFilesDir().getPath()).getAvailableBytes();
        } catch (Throwable t) {
            return 0;
        }
    }

    public static String getTimeZone(Context context) {
        return TimeZone.getDefault().getID();
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static float getScreenDensity(Context context) {
        try {
            return context.getResources().getDisplayMetrics().density;
        } catch (Throwable t) {
            return 0;
        }
    }

    public static long getUptime() {
        return SystemClock.elapsedRealtime();
    }

    public static long getBootTime() {
        // Wall clock minus time since boot: 10,000,000 ms now and 4,000,000 ms up gives 6,000,000.
        // The result moves if the clock is set.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public static String getHardwareInfo() {
        return Build.HARDWARE;
    }

    public static String getCpuModel() {
        // SOC_MODEL exists only from API 31 (S); older devices fall back to HARDWARE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.SOC_MODEL : Build.HARDWARE;
    }

    /**
     * 1 when the active network is Wi-Fi, else 0.
     */
    public static int getWifiState(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A connected network of another type, or no network, gives 0.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }

    /**
     * The active network's type name (e.g. "WIFI", "MOBILE"), or "none".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() ? info.getTypeName() : "none";
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any failure, such as a null context, reads as no network.
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable t) {
            return null;
        }
    }
}
