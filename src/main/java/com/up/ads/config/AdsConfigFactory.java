package com.up.ads.config;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.config.callback.AuctionCallback;
import com.up.ads.core.util.PrefsHelper;

import org.json.JSONObject;

/**
 * The A/B-test config: the server's reply {"<placementId>": {...}, ...}, kept in prefs. There is one
 * store whatever the key, because UPAdsSdk fetches with the account id and reads with "forcp".
 */
public class AdsConfigFactory {
    private static final String PREF_ABT_CONFIG = "abt_config";
    private static final AdsConfigFactory instance = new AdsConfigFactory();

    /**
     * The key is ignored: every caller shares the one instance and the one stored config.
     */
    public static AdsConfigFactory forKey(String key) {
        return instance;
    }

    public void fetch(final Context context, String gameAccountId, boolean isMultiDexAppFlag, int multiVersion, String isScoreAdUsedKey, String isScoreAdUsedValue, int weight, String[] levelTagsJson) {
        AdsConfigClient.getAbtConfig(context, gameAccountId, isMultiDexAppFlag, multiVersion, isScoreAdUsedKey, isScoreAdUsedValue, weight, levelTagsJson, new AuctionCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Replaces the whole stored config with the reply.
                PrefsHelper.setString(context, PREF_ABT_CONFIG, data);
            }

            // A failed fetch leaves the last stored config in place.
            @Override
            public void onFailed(Exception e) {
            }
        });
    }

    /**
     * The placement's object, or null when nothing was fetched or the placement is not in it.
     */
    public JSONObject getConfig(Context context, String placementId) {
        String config = PrefsHelper.getString(context, PREF_ABT_CONFIG);
        try {
            // Malformed JSON, or a placement whose value is not an object, also gives null. The
            // stored text is parsed again on each call.
            return TextUtils.isEmpty(config) ? null : new JSONObject(config).optJSONObject(placementId);
        } catch (Exception e) {
            return null;
        }
    }
}
