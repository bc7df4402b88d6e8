package com.up.ads.analytics.util;

import android.content.Context;

import java.io.File;

public class PathUtils {

    /**
     * The app's external files directory, where a marker file switches verbose logging on; "" when
     * there is none.
     */
    public static String getDataDir(Context context) {
        if (context == null) {
            return "";
        }
        // Null when external storage is not available.
        File dir = context.getExternalFilesDir(null);
        return dir == null ? "" : dir.getAbsolutePath();
    }
}
