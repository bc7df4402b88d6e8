package com.up.ads.load.cache;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.core.util.PrefsHelper;
import com.up.ads.strings2.AdConstants;
import com.up.ads.tool.utils.StringUtils;

/**
 * The config saved by the last server fetch (AdConstants.CONFIG_CACHE_FILE) and when it was
 * fetched, as read once by load.
 */
public class ConfigCache {
    /**
     * Set only by load. Until then data is null, fetchedAt is 0 and hasData is false.
     */
    private boolean loaded;
    private String data;
    private long fetchedAt;

    public boolean isLoaded() {
        return loaded;
    }

    public void load(Context context) {
        data = StringUtils.getStringFromFile(context, AdConstants.CONFIG_CACHE_FILE);
        fetchedAt = PrefsHelper.getLong(context, AdConstants.KEY_LAST_CONFIG_TIME);
        loaded = true;
    }

    public boolean isFromServer() {
        // A saved fetch time of zero or less marks data that was not fetched from the server.
        return fetchedAt > 0;
    }

    public boolean hasData() {
        return !TextUtils.isEmpty(data);
    }

    /**
     * A timeout of zero or less means the cache does not expire.
     */
    public boolean isNotExpired(int timeoutMs) {
        // Example: data fetched at 1000 and checked at 4000 with a timeout of 5000 gives 3000 <
        // 5000, so it is not expired. With fetchedAt 0, the age is the whole current epoch time.
        return timeoutMs <= 0 || System.currentTimeMillis() - fetchedAt < timeoutMs;
    }
}
