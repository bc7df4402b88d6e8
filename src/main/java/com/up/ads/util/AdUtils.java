/*
 * Static helpers that gather device, app and locale facts for the SDK: a thread check, dp-to-pixel
 * scaling, month differences, the bundled config asset, package version data, region, language and
 * network type. Most read from the Context passed in. dpToPx uses UPAdsSdk.getContext(), and
 * getBuiltInConfig uses the Context saved by setContext, which must be called first.
 */
package com.up.ads.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.up.ads.BuildConfig;
import com.up.ads.UPAdsSdk;
import com.up.ads.analytics.util.DeviceIds;
import com.up.ads.internal.util.DeviceUtils;
import com.up.ads.strings2.AdConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AdUtils {

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static int dpToPx(long dp) {
        DisplayMetrics displayMetrics = UPAdsSdk.getContext().getResources().getDisplayMetrics();
        // dp times screen density, rounded: 10 dp at density 2.625 is 26.25, giving 26.
        return Math.round(dp * (displayMetrics.density));
    }

    // Number of calendar months from the given date's month to the current month.
    public static int monthsBetween(Date date) {
        if (date != null) {
            int currentYear;
            int currentMonth;

            Calendar current = Calendar.getInstance();
            currentYear = current.get(Calendar.YEAR);
            currentMonth = current.get(Calendar.MONTH) + 1; // Calendar.MONTH starts from zero

            Calendar reference = Calendar.getInstance();
            reference.setTime(date);
            int refYear = reference.get(Calendar.YEAR);
            int refMonth = reference.get(Calendar.MONTH) + 1; // Calendar.MONTH starts from zero

            // Day of month is ignored: November of the previous year, with the current month
            // February, gives 12 + (2 - 11) = 3. Future dates give negative counts, and null gives
            // 0.
            return (currentYear - refYear) * 12 + (currentMonth - refMonth);
        }

        return 0;
    }

    /**
     * Static and null until setContext runs; getBuiltInConfig depends on it.
     */
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    /**
     * The config shipped inside the app: the asset named AdConstants.LOCAL_CONFIG_FILE, or "".
     */
    public static String getBuiltInConfig() {
        // A failure while opening, including a null sContext or a missing asset, is caught below
        // and yields "".
        try (InputStream in = sContext.getAssets().open(AdConstants.LOCAL_CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop. Bytes are collected whole
            // before decoding, so multi-byte UTF-8 characters split across reads still decode
            // correctly.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Cookie sent with the SDK's requests.
     */
    public static String getHeaders(Context context) {
        return DeviceUtils.buildCookie(context);
    }

    public static String getCountry(Context context) {
        // Uses the first locale in the configuration's list. getLocales requires API level 24 or
        // later, and the country can be empty.
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    /**
     * The SIM's country, else the locale's, upper case.
     */
    public static String getRegionCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager or an empty SIM country falls back to the locale's country.
        String region = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(region)) {
            region = getCountry(context);
        }
        // Locale.US keeps the upper-casing the same whatever the device locale, avoiding rules
        // such as the Turkish dotted I.
        return region.toUpperCase(Locale.US);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed lookup and a missing versionName both give "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package lookup fails; versionCode is the int form, deprecated on newer
        // Android APIs.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getChannel(Context context) {
        // The channel is the build flavor compiled into BuildConfig, the same on every call.
        return BuildConfig.FLAVOR;
    }

    public static String getDeviceId(Context context) {
        return DeviceIds.getDeviceId(context);
    }

    public static String getDeviceModel(Context context) {
        return DeviceIds.getModel(context);
    }

    public static String getLanguage(Context context) {
        return DeviceUtils.getLanguageCode();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The connection's type name, or AdConstants.NETWORK_NONE ("none") without a connection.
     */
    public static String getNetworkType(Context context) {
        return DeviceUtils.getNetworkType(context);
    }
}
