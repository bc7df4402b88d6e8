package com.up.ads.analytics.config.store;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.up.ads.uff3f.analysis.AnalysisController;
import com.up.ads.uff3f.analysis.Settings;
import com.up.ads.uff3f.storage.PrefsStore;
import com.up.ads.strings3.ParamKeys;

/**
 * What the analytics requests say about the app: appKey is the product id given to init
 * (Settings.appId), channel the key given with it (Settings.appSecret), version the app's version
 * code, and disabled whether private information access is disabled (no detailed device info).
 */
public class ConfigStore {
    /**
     * Created lazily by getInstance, which is synchronized so only one instance is ever made.
     */
    private static ConfigStore instance;

    public String appKey;
    public int version;
    public String channel;
    public boolean disabled;

    private boolean loaded;

    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    /**
     * Stays false until init has run once.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads the values again; AnalysisController calls it at start and when init brings new ids.
     */
    public void init(Context context) {
        Settings settings = AnalysisController.getInstance().getData();
        appKey = settings.appId;
        channel = settings.appSecret;
        // Disabled when either the settings flag is set or the stored preference is 1.
        disabled = settings.disableAccessPrivacy || PrefsStore.getInt(ParamKeys.KEY_DISABLE_PRIVACY) == 1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (Exception e) {
            // When the package info cannot be read, the version is 0.
            version = 0;
        }
        // loaded is set last, after every field has been filled.
        loaded = true;
    }
}
