package com.up.ads.load.manager;

import com.up.ads.load.adapter.AdapterRegistry;
import com.up.ads.load.adapter.ParallelRequestStrategy;
import com.up.ads.reward.adapter.AdmobRewardVideoAdapter;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the load pipeline's singletons from one test to the next, with the loads a
 * finished test left in flight (their callbacks went with its main looper): each test starts a
 * fresh pipeline.
 */
public final class LoadTestSupport {

    public static void freshPipeline() throws Exception {
        set(AdLoadManager.class, "instance", null);
        set(ParallelRequestStrategy.class, "cacheManager", null);
        set(ParallelRequestStrategy.class, "pendingCount", 0);
        set(AdmobRewardVideoAdapter.class, "instance", null);
        AdapterRegistry.adapterCache.clear();
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
