package com.up.ads.analytics.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.up.ads.internal.util.crypto.Hasher;
import com.up.ads.strings3.ParamKeys;
import com.up.ads.uff3f.storage.PrefsStore;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * Ids and device facts of the analytics pipeline. The device id is Android's ANDROID_ID, or else
 * an install id kept in a file; the open id is generated once and kept in PrefsStore.
 */
public class DeviceIds {
    /**
     * Generated once when the class loads, so it stays the same for the whole process.
     */
    private static final String LAUNCH_ID = UUID.randomUUID().toString();

    /**
     * Names the PrefsStore file, so it must not read PrefsStore itself.
     */
    public static String getId(Context context) {
        // Reads only Settings.Secure and the install-id file, never PrefsStore.
        return getDeviceId(context);
    }

    public static String getDeviceId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable ignored) {
        }
        // ANDROID_ID can be null or empty, or its read can throw. All three cases fall back to the
        // install id.
        return TextUtils.isEmpty(androidId) ? getSecondaryId(context) : androidId;
    }

    public static String readDeviceId(Context context) {
        return getDeviceId(context);
    }

    /**
     * The install id: a random id written to the files directory on first use.
     */
    public static synchronized String getSecondaryId(Context context) {
        File file = new File(context.getFilesDir(), ParamKeys.DEVICE_ID_FILE);
        // An unreadable file counts as missing, so a new id is written over it.
        String id = readFile(file);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            // If the write fails, the id is still returned, but the next call generates a
            // different one.
            writeFile(id, file);
        }
        return id;
    }

    /**
     * The user id, once the user id server has confirmed it (status "1"); else "".
     */
    public static String getUserId(Context context) {
        // The status must be exactly "1". A null or any other value means not confirmed.
        if (!"1".equals(PrefsStore.getString(ParamKeys.PREF_KEY_STATUS))) {
            return "";
        }
        String userId = PrefsStore.getString(ParamKeys.KEY_APP_KEY);
        return userId == null ? "" : userId;
    }

    /**
     * Generated on first use and kept in PrefsStore, which must be ready.
     */
    public static synchronized String getOpenId() {
        String openId = PrefsStore.getString(ParamKeys.KEY_OPEN_ID);
        if (TextUtils.isEmpty(openId)) {
            openId = UUID.randomUUID().toString();
            PrefsStore.putString(ParamKeys.KEY_OPEN_ID, openId);
        }
        return openId;
    }

    public static String getDeviceIdValue() {
        return getOpenId();
    }

    /**
     * Differs on each process start.
     */
    public static String getLaunchId() {
        // Unlike getUuid, this returns the same value on every call.
        return LAUNCH_ID;
    }

    /**
     * Tags the database and config file names with the app's package.
     */
    public static String getAppTag(Context context) {
        // For example, "com.up.example" becomes "com_up_example".
        return context.getPackageName().replace('.', '_');
    }

    /**
     * The file's UTF-8 text, "" when it cannot be read.
     */
    public static String readFile(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // The file length is cast to int. The loop handles short reads and stops early if the
            // file ends sooner.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Only the bytes actually read are decoded.
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static void writeFile(String text, File file) {
        // Replaces any earlier content of the file. Failures are only printed.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False once private information access has been disabled (stored by AnalysisController).
     */
    public static boolean isAccessAllowed(Context context) {
        // Any stored value other than 1 allows access.
        return PrefsStore.getInt(ParamKeys.KEY_DISABLE_PRIVACY) != 1;
    }

    public static boolean hasConsent(Context context) {
        return isAccessAllowed(context);
    }

    public static String readDeviceInfo(Context context) {
        try {
            JSONObject info = new JSONObject();
            // If any single field throws, the whole result is "".
            info.put(ParamKeys.BRAND, getBrand());
            info.put(ParamKeys.MODEL, getModel(context));
            info.put(ParamKeys.SCREEN_INFO, getScreenInfo(context));
            info.put(ParamKeys.EXTRA_INFO, getExtraInfo());
            return info.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Hash of the app key and channel.
     */
    public static String buildSign(String appKey, String channel) {
        // Nulls become "", so the separator is always present. For example, "k" with a null
        // channel hashes "k|".
        return Hasher.hash((appKey == null ? "" : appKey) + "|" + (channel == null ? "" : channel));
    }

    /**
     * The Wi-Fi interface's hardware address; "" when there is none or access is disabled.
     */
    public static String getMacAddress(Context context) {
        if (!isAccessAllowed(context)) {
            return "";
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Only wlan0 counts. Interfaces without a hardware address return null and are
                // skipped.
                if ("wlan0".equals(nif.getName()) && mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        if (sb.length() > 0) {
                            sb.append(':');
                        }
                        // Each byte is written as two lowercase hex digits. For example, -1
                        // becomes "ff" and 10 becomes "0a".
                        sb.append(String.format("%02x", b & 0xff));
                    }
                    return sb.toString();
                }
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * The Google advertising id, read through Play services when they are present; "" otherwise
     * or when access is disabled. Blocks, so call it off the main thread.
     */
    public static String getGaid(Context context) {
        if (!isAccessAllowed(context)) {
            return "";
        }
        try {
            // Reflection is used so Play services are not needed at compile time. A missing class
            // or any failure gives "".
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getUuid() {
        // Returns a new value on each call.
        return UUID.randomUUID().toString();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // When there is no telephony manager, the result is "".
            return tm == null ? "" : tm.getNetworkOperatorName();
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * "width x height" in pixels.
     */
    public static String getScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, "1080x2400".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * The Android release and API level, e.g. "15/35".
     */
    public static String getExtraInfo() {
        return Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT;
    }
}
