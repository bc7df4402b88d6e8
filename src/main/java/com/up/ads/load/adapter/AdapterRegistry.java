/*
 * Keeps one load strategy per ad type and placement pair in a static concurrent map. The strategy
 * is created on first lookup from the config's load mode. Every lookup, cached or new, passes the
 * current config to setRequest, so the cached strategy always works from the most recent AdItem
 * given for that pair.
 */
package com.up.ads.load.adapter;

import com.up.ads.adunit.model.AdItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdapterRegistry {

    public enum AdapterType {
        Parallel,
    }

    public static Map<String, Adapter> adapterCache = new ConcurrentHashMap<>();

    public static Adapter getAdapter(AdItem config) {
        String key = buildKey(config);
        if (!adapterCache.containsKey(key)) {
            // Only the Parallel load mode yields a strategy here; createAdapter returns null for
            // any other mode.
            Adapter adapter = createAdapter(config.getLoadMode());
            adapterCache.put(key, adapter);
        }

        Adapter adapter = adapterCache.get(key);
        adapter.setRequest(config);
        return adapter;
    }

    private static Adapter createAdapter(AdapterType type) {
        if (type == AdapterType.Parallel) {
            return new ParallelRequestStrategy();
        }
        return null;
    }

    private static String buildKey(AdItem config) {
        return config.getAdType() + "_" + config.getPlacement();
    }
}
