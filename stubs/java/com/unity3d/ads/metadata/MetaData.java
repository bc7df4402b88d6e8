// Stand-in for the Unity Ads SDK's MetaData (the SDK is not served here): only the members this project calls.
// Values are kept in memory; commit has nothing to send.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    /**
     * Stores nothing, unlike the SDK's.
     */
    public void commit() {
    }
}
