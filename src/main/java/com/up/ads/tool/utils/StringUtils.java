package com.up.ads.tool.utils;

import android.content.Context;

import com.up.ads.analytics.util.DeviceIds;
import com.up.ads.internal.util.crypto.Hasher;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * Text helpers: MD5, map to JSON, and text files in the app's files folder ("" when absent).
 */
public class StringUtils {

    public static String getMd5Value(String text) {
        return Hasher.hash(text);
    }

    public static String convertMapToJson(Map<?, ?> map) {
        // A null map gives "{}". A map of "a" to "b" gives {"a":"b"}.
        return map == null ? "{}" : new JSONObject(map).toString();
    }

    public static String getStringFromFile(Context context, String fileName) {
        // fileName is taken relative to the app's files folder.
        return DeviceIds.readFile(new File(context.getFilesDir(), fileName));
    }

    public static void saveStringToFile(Context context, String fileName, String text) {
        DeviceIds.writeFile(text, new File(context.getFilesDir(), fileName));
    }
}
