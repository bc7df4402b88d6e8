/*
 * Runs the ad load lifecycle per placement key, moving each adapter between the loading, loaded
 * and cached maps. loadAd answers at once from a ready loaded, loading or cached adapter, and
 * returns quietly when a load is already running. Otherwise it creates or reuses an adapter and
 * starts it with an inner listener and a 60-second timeout. The listener promotes the adapter on
 * success, sends analytics events and relays every outcome, on a delayed task, to all callbacks
 * registered for that key. removeLoadedAd, setAdActive and onConfigParsed let other code prune the
 * maps between loads.
 */
package com.up.ads.load.manager;

import android.content.Context;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adnetwork.AdProviderFactory;
import com.up.ads.adnetwork.AdType;
import com.up.ads.adnetwork.AdUnit;
import com.up.ads.reward.adapter.BaseRewardAdapter;
import com.up.ads.strings.HttpConstants;
import com.up.ads.core.util.EventReporter;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.strings2.AdConstants;
import com.up.ads.debug.DebugConfig;
import com.up.ads.debug.DebugLogger;
import com.up.ads.adunit.model.AdItem;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.tool.LogHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdLoadManager {
    /**
     * Adapters ready to show, keyed by placement key.
     */
    private Map<String, BaseAdAdapter> loadedAds = new ConcurrentHashMap<>();
    /**
     * Adapters whose load has started and not yet finished or timed out. A key present here blocks
     * a new load in loadAd.
     */
    private Map<String, BaseAdAdapter> loadingAds = new ConcurrentHashMap<>();
    /**
     * Every adapter created, kept by key and reused by later loads. Nothing in this class removes
     * entries.
     */
    private Map<String, BaseAdAdapter> cachedAds = new ConcurrentHashMap<>();
    /**
     * The latest AdUnit passed to loadAd for each key. This is what callbacks receive, so a later
     * call for the key replaces the unit that earlier callers are told about.
     */
    private Map<String, AdUnit> adUnitsByKey = new ConcurrentHashMap<>();
    /**
     * Used as a set, with "" values: keys whose last outcome was a failure. A load-fail event is
     * sent only on the first failure of a run, and a success clears the key.
     */
    private Map<String, String> failedAdKeys = new ConcurrentHashMap<>();

    /**
     * Callbacks registered per key. This class never removes them, so each later outcome for a key
     * reaches every callback ever added for it.
     */
    private Map<String, CopyOnWriteArrayList<LoadCallback>> callbackLists = new ConcurrentHashMap<>();
    /**
     * The pending timeout runnable per key, kept so a newer load can cancel the older timer.
     */
    private Map<String, Runnable> loadTimeouts = new ConcurrentHashMap<>();

    private static volatile AdLoadManager instance;

    /**
     * Lazily creates the single shared manager, using double-checked locking on the volatile
     * field.
     */
    public static AdLoadManager getInstance() {
        if (instance == null) {
            synchronized (AdLoadManager.class) {
                if (instance == null) {
                    instance = new AdLoadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 加载广告
     *
     * @param ctx          上下文
     * @param config       广告配置信息
     * @param callback     加载回调
     */
    public void loadAd(Context ctx, AdItem config,
                       final AdUnit adUnit, LoadCallback callback) {
        try {
            // Every map in this class is keyed by this placement key.
            final String key = adUnit.buildPlacementKey();
            // The callback is registered before any early return. When a load is already running
            // and this call returns, it still gets the listener's later result.
            addCallback(key, callback);
            adUnitsByKey.put(key, adUnit);

            //已经加载完成进入就绪状态
            synchronized (loadedAds) {
                boolean isLoaded = loadedAds.containsKey(key);
                BaseAdAdapter baseAdAdapter = loadedAds.get(key);
                // A ready loaded adapter answers only this callback, at once, without a new load
                // or a new request id.
                if (isLoaded && baseAdAdapter != null && baseAdAdapter.isReady()) {
                    if (baseAdAdapter instanceof BaseRewardAdapter) {
                        ((BaseRewardAdapter) baseAdAdapter).markAlreadyLoaded();
                    }

                    callback.onLoaded(adUnit);
                    if (DebugConfig.isEnabled()) {
                        DebugLogger.logSuccess(config.getAdType() == AdType.REWARDVIDEO, config.getPlacement(), key,
                                key + " is exist in loaded adapter list, it is valid.", baseAdAdapter.getRequestId());
                    }
                    return;
                }

                // Present but no longer ready, so it is dropped and the checks below decide
                // whether to reload.
                if (isLoaded) {
                    loadedAds.remove(key);
                }
            }

            //正在加载中
            synchronized (loadingAds) {
                boolean isLoading = loadingAds.containsKey(key);
                BaseAdAdapter baseAdAdapter = loadingAds.get(key);
                // A loading adapter that already reports ready is promoted here with a fresh
                // request id, instead of waiting for the listener.
                if (isLoading && baseAdAdapter != null && baseAdAdapter.isReady()) {
                    baseAdAdapter.generateRequestId();
                    loadedAds.put(key, baseAdAdapter);
                    loadingAds.remove(key);

                    if (baseAdAdapter instanceof BaseRewardAdapter) {
                        ((BaseRewardAdapter) baseAdAdapter).markAlreadyLoaded();
                    }

                    callback.onLoaded(adUnit);
                    if (DebugConfig.isEnabled()) {
                        DebugLogger.logSuccess(config.getAdType() == AdType.REWARDVIDEO, config.getPlacement(), key,
                                key + " is exist in loaded adapter list, it is valid.", baseAdAdapter.getRequestId());
                    }
                    return;
                }

                // Still loading and not ready: no second load is started, and the registered
                // callback waits for the running one.
                if (isLoading) {
                    if (DebugConfig.isEnabled()) {
                        DebugLogger.logLoading(config.getAdType() == AdType.REWARDVIDEO, config.getPlacement(), key,
                                key + " is exist in loading adapter list, don't load again. mLoadingAds size:"
                                        + loadingAds.size(), baseAdAdapter.getRequestId());
                    }
                    return;
                }
            }

            //判断是否已经缓存
            BaseAdAdapter baseAdAdapter = null;
            synchronized (cachedAds) {
                boolean isCached = cachedAds.containsKey(key);
                baseAdAdapter = isCached ? cachedAds.get(key) : null;

                // A cached adapter that is not ready falls through with baseAdAdapter still set,
                // so that same instance is loaded again rather than a new one being created.
                if (baseAdAdapter != null && baseAdAdapter.isReady()) {
                    baseAdAdapter.generateRequestId();
                    loadedAds.put(key, baseAdAdapter);
                    loadingAds.remove(key);

                    callback.onLoaded(adUnit);
                    if (DebugConfig.isEnabled()) {
                        DebugLogger.logSuccess(config.getAdType() == AdType.REWARDVIDEO, config.getPlacement(), key,
                                key + " is exist in cached adapter list, so got it soon.", baseAdAdapter.getRequestId());
                    }
                    return;
                }
            }

            //开始加载
            if (baseAdAdapter == null) {
                // An adapter is created only when none is cached for the key. It is cached at
                // once, so the listener below can find it by key.
                baseAdAdapter = AdProviderFactory.createProvider(config.getAdType())
                        .createAdInstance(UPAdsSdk.getContext(), adUnit.networkName);
                if (baseAdAdapter == null) {
                    callback.onError(adUnit, "adapter_factory_return_null");
                    if (DebugConfig.isEnabled()) {
                        DebugLogger.logFailure(config.getAdType() == AdType.REWARDVIDEO, config.getPlacement(), key,
                                "adapter_factory_return_null, maybe context:" + UPAdsSdk.getContext(), "");
                    }
                    return;
                }
                cachedAds.put(adUnit.buildPlacementKey(), baseAdAdapter);
            }

            // The adapter is configured, marked loading and given its timeout before load starts.
            // If the listener never answers, the timeout ends the load after 60 seconds.
            baseAdAdapter.setConfig(adUnit);
            loadingAds.put(key, baseAdAdapter);
            scheduleTimeout(key);
            // Analytics failures are swallowed so that reporting never stops the load.
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put(AdConstants.KEY_PLACEMENT_KEY, URLEncoder.encode(key, HttpConstants.CHARSET));
                params.put(AdConstants.KEY_PLACEMENT, config.getPlacement());
                EventReporter.getInstance()
                        .setEvent(buildEventName(config, AdConstants.EVENT_REQUEST))
                        .setParams(params)
                        .send();
            } catch (Throwable ex) {
            }

            if (DebugConfig.isEnabled()) {
                DebugLogger.logLoading(config.getAdType() == AdType.REWARDVIDEO, config.getPlacement(), key,
                        "begin to load ad, the mLoadingAds size:" + loadingAds.size(),
                        baseAdAdapter.getRequestId());
            }
            // The listener uses the adKey the adapter reports for map updates and callback
            // lookups. The failed flag and events use the key captured from this call.
            baseAdAdapter.load(new LoadCallback<String>() {
                @Override
                public void onLoaded(final String adKey) {
                    loadingAds.remove(adKey);
                    // The result is taken from cachedAds, not from the listener's source. If the
                    // key is not cached, nothing is promoted or reported.
                    BaseAdAdapter ad = cachedAds.get(adKey);
                    if (ad == null) {
                        return;
                    }

                    ad.generateRequestId();
                    ad.setLoadTime(System.currentTimeMillis());
                    loadedAds.put(adKey, ad);
                    // Clearing the flag makes the next failure for this key send a load-fail event
                    // again.
                    failedAdKeys.remove(key);

                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put(AdConstants.KEY_PLACEMENT_KEY, URLEncoder.encode(key, HttpConstants.CHARSET));
                        params.put(AdConstants.KEY_PLACEMENT, config.getPlacement());
                        params.put(AdConstants.KEY_AD_ID, ad.getRequestId());

                        // The reward load duration is reported only for reward video adapters.
                        if (config.getAdType() == AdType.REWARDVIDEO && ad instanceof BaseRewardAdapter) {
                            long duration = ((BaseRewardAdapter) ad).getLoadDuration();
                            params.put(AdConstants.KEY_REWARD_DURATION, "" + duration);
                        }

                        EventReporter.getInstance()
                                .setEvent(buildEventName(config, AdConstants.EVENT_LOAD_SUCCESS))
                                .setParams(params)
                                .send();
                    } catch (Throwable ex) {
                    }

                    if (DebugConfig.isEnabled()) {
                        DebugLogger.logSuccess(config.getAdType() == AdType.REWARDVIDEO, config.getPlacement(), key,
                                "load success, callback.onLoaded() will runOnWorkThread after 150 ms.", ad.getRequestId());
                    }

                    // After 150 ms, notifies every callback registered for adKey. This includes
                    // callers that joined while the load was running, and each receives the latest
                    // AdUnit stored for the key.
                    TaskRunner.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CopyOnWriteArrayList<LoadCallback> callbacks = callbackLists.get(adKey);
                                if (callbacks == null || callbacks.isEmpty()) {
                                    return;
                                }

                                for (LoadCallback cb : callbacks) {
                                    cb.onLoaded(adUnitsByKey.get(adKey));
                                }
                            } catch (Throwable ex) {
                                if (DebugConfig.isEnabled()) {
                                    DebugLogger.logFailure(config.getAdType() == AdType.REWARDVIDEO, config.getPlacement(), key,
                                            "after load success, callback.onLoaded() runOnWorkThread exception:" + ex, null);
                                }
                            }
                        }
                    }, 150);
                }

                @Override
                public void onError(final String adKey, final String message) {
                    LogHelper.w("LoadManager LoadCallback: " + key + " onError，加载失败\n失败信息: " + message);
                    loadingAds.remove(adKey);

                    try {
                        // Sends one load-fail event per run of failures. A later success clears
                        // the flag in onLoaded.
                        if (!failedAdKeys.containsKey(key)) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put(AdConstants.KEY_PLACEMENT_KEY, URLEncoder.encode(key, HttpConstants.CHARSET));
                            params.put(AdConstants.KEY_PLACEMENT, config.getPlacement());

                            EventReporter.getInstance()
                                    .setEvent(buildEventName(config, AdConstants.EVENT_LOAD_FAIL))
                                    .setParams(params)
                                    .send();
                        }

                        failedAdKeys.put(key, "");
                    } catch (Throwable ex) {
                    }

                    if (DebugConfig.isEnabled()) {
                        DebugLogger.logFailure(config.getAdType() == AdType.REWARDVIDEO, config.getPlacement(), key,
                                "load fail, message: " + message + ", callback.onError() will runOnWorkThread after 150 ms.", null);
                    }

                    // Error callbacks go out after 250 ms, with the same fan-out to all registered
                    // callbacks as on success.
                    TaskRunner.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CopyOnWriteArrayList<LoadCallback> callbacks = callbackLists.get(adKey);
                                if (callbacks == null || callbacks.isEmpty()) {
                                    return;
                                }

                                for (LoadCallback cb : callbacks) {
                                    cb.onError(adUnitsByKey.get(adKey), message);
                                }
                            } catch (Throwable ex) {
                                if (DebugConfig.isEnabled()) {
                                    DebugLogger.logFailure(config.getAdType() == AdType.REWARDVIDEO, config.getPlacement(), key,
                                            "after load fail, callback.onError() runOnWorkThread exception:" + ex, null);
                                }
                            }
                        }
                    }, 250);
                }

                @Override
                public void onBid(final String key, final double price, final String requestId, final String bidInfo) {
                    // Bids are forwarded at once, not delayed. The key parameter here shadows the
                    // loadAd key.
                    TaskRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CopyOnWriteArrayList<LoadCallback> callbacks = callbackLists.get(key);
                                if (callbacks == null || callbacks.isEmpty()) {
                                    return;
                                }

                                for (LoadCallback cb : callbacks) {
                                    cb.onBid(adUnitsByKey.get(key), price, requestId, bidInfo);
                                }
                            } catch (Throwable ex) {
                            }
                        }
                    });
                }
            });

        } catch (Throwable e) {
            if (DebugConfig.isEnabled()) {
                DebugLogger.logFailure(config.getAdType() == AdType.REWARDVIDEO, config.getPlacement(), adUnit.buildPlacementKey(),
                        "putAdToLoad() has an exception:" + e, null);
            }
        }
    }

    /**
     * Reuses the key's list unless it is missing or empty, in which case a new list is made.
     * Adding the same callback twice, by equals, keeps one entry.
     */
    private void addCallback(String key, LoadCallback callback) {
        CopyOnWriteArrayList<LoadCallback> callbacks = callbackLists.get(key);
        if (callbacks == null || callbacks.isEmpty()) {
            callbacks = new CopyOnWriteArrayList<>();
        }

        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }

        callbackLists.put(key, callbacks);
    }

    /**
     * After 60000 ms, acts only if the key is still loading. The key leaves loadingAds, and
     * callbacks get onLoaded if it is in loadedAds by then, otherwise onError with "adapter load
     * time out". A new load of the key cancels the timer of the one before.
     */
    private void scheduleTimeout(final String key) {
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (loadingAds.containsKey(key)) {
                    loadingAds.remove(key);

                    CopyOnWriteArrayList<LoadCallback> callbacks = callbackLists.get(key);
                    if (callbacks == null || callbacks.isEmpty()) {
                        return;
                    }

                    if (loadedAds.containsKey(key)) {
                        for (LoadCallback cb : callbacks) {
                            cb.onLoaded(adUnitsByKey.get(key));
                        }
                    } else {
                        for (LoadCallback cb : callbacks) {
                            cb.onError(adUnitsByKey.get(key), "adapter load time out");
                        }
                    }
                }
            }
        };
        Runnable stale = loadTimeouts.put(key, timeout);
        if (stale != null) {
            TaskRunner.cancel(stale);
        }
        TaskRunner.postDelayed(timeout, 60 * 1000);
    }

    public Map<String, BaseAdAdapter> getLoadedAds() {
        return loadedAds;
    }

    public BaseAdAdapter getLoadedAd(String key) {
        return loadedAds.get(key);
    }

    /**
     * 从已加载列表移除广告；若广告存在但未就绪则保留
     */
    public void removeLoadedAd(String key) {
        // An unknown key has a null adapter, so the remove below is a no-op.
        BaseAdAdapter adapter = loadedAds.get(key);
        if (adapter != null && !adapter.isReady()) {
            return;
        }
        loadedAds.remove(key);
    }

    /**
     * Settles the cached adapter's held bid as won or lost. false also drops the key from
     * loadingAds, so the next loadAd is not stopped by the in-progress check.
     */
    public void setAdActive(String key, boolean active) {
        BaseAdAdapter adapter = cachedAds.get(key);
        if (adapter != null) {
            adapter.settleBid(active);
        }

        if (!active) {
            loadingAds.remove(key);
        }
    }

    /**
     * Takes the units in the loaded list that are not in the pending list, compared with
     * AdUnit.equals. It drops their keys from the loading and loaded maps. Their adapters stay in
     * cachedAds, so a later loadAd for such a key reuses the cached adapter.
     */
    public void onConfigParsed() {
        ArrayList<AdUnit> arraysOfAllAdUnit = AdsConfigManager.getInstance().getLoadedAds();
        ArrayList<AdUnit> arraysOfAdUnitsThatStillValid = AdsConfigManager.getInstance().getPendingAds();
        arraysOfAllAdUnit.removeAll(arraysOfAdUnitsThatStillValid);

        for (AdUnit unit : arraysOfAllAdUnit) {
            if (loadingAds != null && !loadingAds.isEmpty()) {
                loadingAds.remove(unit.buildPlacementKey());
            }

            if (loadedAds != null && !loadedAds.isEmpty()) {
                loadedAds.remove(unit.buildPlacementKey());
            }
        }
    }

    /**
     * Interstitial items get "_NEW_IL_" plus the suffix, and reward video items get "_NEW_RDA_"
     * plus the suffix. Any other type, or an exception, gives "".
     */
    private String buildEventName(AdItem item, String suffix) {
        try {
            if (item.getAdType() == AdType.INTERSTITIAL) {
                return "_NEW_IL_" + suffix;
            }

            if (item.getAdType() == AdType.REWARDVIDEO) {
                return "_NEW_RDA_" + suffix;
            }
        } catch (Throwable ex) {
        }
        return "";
    }
}
