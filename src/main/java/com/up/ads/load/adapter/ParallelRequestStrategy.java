/*
 * Loads ads for one placement by requesting several ad units in parallel, with units grouped into
 * queues by priority. setRequest builds the queues from an AdItem. Units with a delay go into
 * priority queues, and only parallelLimit of those are active while the rest wait as overflow;
 * units without a delay go into one pending queue. load, preload and createAd with reload start a
 * request round through a GuardedRunnable, which requests the head of each active queue plus every
 * pending unit through the shared AdLoadManager. The load callback advances within a queue on
 * failure, promotes overflow queues, schedules timed retries and can fetch a bid ranking that
 * createAd uses first when picking a cached ad.
 */
package com.up.ads.load.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.adnetwork.AdType;
import com.up.ads.adnetwork.AdUnit;
import com.up.ads.config.AdsConfigClient;
import com.up.ads.config.callback.AuctionCallback;
import com.up.ads.util.AdUtils;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.load.config.LoadConfig;
import com.up.ads.load.manager.AdLoadManager;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.adunit.model.AdItem;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.strings2.AdConstants;
import com.up.ads.tool.LogHelper;
import com.up.channel.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParallelRequestStrategy implements Adapter {

    /**
     * The current AdItem. Most methods dereference it without a null check, so they expect
     * setRequest to have been given a non-null item.
     */
    private AdItem config;
    /**
     * Time of the last request round that found units to request; startRequests uses it to skip
     * rewarded-video rounds within 2000 ms.
     */
    private volatile long lastRequestTime;
    /**
     * Units of the current config; containsAdId checks callback results against it, so results for
     * units no longer configured are ignored.
     */
    private List<AdUnit> adUnits = Collections.synchronizedList(new ArrayList<AdUnit>());

    /**
     * Static, so every strategy instance shares this loader and its map of loaded ads.
     */
    private static AdLoadManager cacheManager = AdLoadManager.getInstance();

    /**
     * Queues whose head unit is requested in each round; with a positive limit, setRequest puts at
     * most parallelLimit of them here.
     */
    private List<PlacementQueue> activeQueues = Collections.synchronizedList(new ArrayList<PlacementQueue>());
    /**
     * Priority queues beyond the parallel limit; onError moves them into activeQueues one at a
     * time, from the front.
     */
    private List<PlacementQueue> overflowQueues = Collections.synchronizedList(new ArrayList<PlacementQueue>());
    /**
     * Holds the units whose delay is zero or less; every unit in it is requested in each round,
     * not only the head.
     */
    private PlacementQueue pendingQueue;
    /**
     * Taken from config.getLoadLimit(): negative makes every priority queue active, zero makes
     * none active, and a positive value caps the active count.
     */
    private int parallelLimit;
    private LoadCallback<AdUnit> loadCallback;
    /**
     * Wraps startRequests so callers can check whether a round is running and can cancel a
     * scheduled one through TaskRunner.
     */
    private GuardedRunnable guardedRunnable;
    /**
     * Lets only one request loop run at a time; the async loop sets it and clears it in its
     * finally.
     */
    private AtomicBoolean isRequesting = new AtomicBoolean(false);
    /**
     * Maps each unit to the queue it was bound to; onError uses it to find the next unit, and
     * requestAd uses it to record backups.
     */
    private Map<AdUnit, PlacementQueue> queueByUnit = new HashMap<>();
    /**
     * Retry counter per placement key. A missing or zero entry marks a failure as fresh, and
     * onLoaded removes the key on success.
     */
    private Map<String, Integer> retryCounts = new ConcurrentHashMap<>();
    /**
     * Static count of requests sent but not yet finished, shared by all instances; above 10 it
     * widens the spacing between requests.
     */
    private static int pendingCount;
    /**
     * Placement keys in the order returned by the bidding response; createAd tries them first when
     * local fallback is on.
     */
    private List<String> priorityKeys = Collections.synchronizedList(new ArrayList<String>());
    private List<String> failedKeys = Collections.synchronizedList(new ArrayList<String>());
    private List<String> pendingIds = Collections.synchronizedList(new ArrayList<String>());

    public ParallelRequestStrategy() {
        if (loadCallback == null) {
            initCallback(UPAdsSdk.getContext().getApplicationContext());
        }
        if (guardedRunnable == null) {
            initGuardedRunnable();
        }
    }

    /**
     * The wrapped task reads UPAdsSdk.getContext() each time it runs, not when the wrapper is
     * created.
     */
    private void initGuardedRunnable() {
        if (guardedRunnable == null) {
            guardedRunnable = new GuardedRunnable(new Runnable() {
                @Override
                public void run() {
                    Context context = UPAdsSdk.getContext();
                    startRequests(context);
                }
            });
        }
    }


    @Override
    public void setRequest(AdItem request) {
        // The same instance returns early, so passing the current item again does not reset the
        // queues.
        if (this.config == request) return;

        this.config = request;

        // Cleared so that a round for the new config can start even while a loop for the old one
        // is still finishing.
        isRequesting.set(false);
        synchronized (activeQueues) {
            if (adUnits != null) {
                adUnits.clear();
            }
            activeQueues.clear();
            overflowQueues.clear();
            if (queueByUnit != null) {
                queueByUnit.clear();
            }

            retryCounts.clear();
        }
        pendingQueue = null;

        // A null item leaves every queue empty, sets the limit to zero and cancels any scheduled
        // round. load, preload or createAd later create the wrapper again on demand.
        if (config == null) {
            parallelLimit = 0;
            if (guardedRunnable != null) {
                TaskRunner.cancel(guardedRunnable);
                guardedRunnable = null;
            }
            return;
        }

        // From here on adUnits is the list that the config returns.
        adUnits = config.getAdUnits();
        if (adUnits == null) {
            adUnits = new ArrayList<>();
        }
        parallelLimit = config.getLoadLimit();
        PlacementQueue queue;
        AdUnit unit;
        // bindAdToQueue shares this map, so units with the same positive priority land in one
        // queue; priorityQueues keeps those queues in first-seen order.
        Map<Integer, PlacementQueue> priorityQueueMap = new HashMap<>();
        ArrayList<PlacementQueue> priorityQueues = new ArrayList<>();

        // 根据配置初始化请求数据
        for (int i = 0; i < adUnits.size(); i++) {
            unit = adUnits.get(i);

            // 加入优先级队列并建立索引
            queue = bindAdToQueue(unit, priorityQueueMap);

            // Example: A(priority 1, delay 5) and B(priority 1, delay 5) give one priority queue
            // [A, B]. C(priority 0, delay 0) goes to pendingQueue, and the fresh queue made for C
            // is emptied, so its index entry is dropped.
            if (unit.delay > 0) {
                // 带延迟的广告按优先级队列参与并行加载
                if (!priorityQueues.contains(queue)) {
                    priorityQueues.add(queue);
                }
            }
            // 不带延迟的广告直接放入待加载队列
            else {
                if (pendingQueue == null) {
                    pendingQueue = new PlacementQueue();
                }
                pendingQueue.addAd(unit);
                queue.ads.remove(unit);
                // 队列为空时移除索引
                if (queue.ads.size() == 0) {
                    queueByUnit.remove(unit);
                }
            }
        }

        synchronized (activeQueues) {
            // Example with queues Q1, Q2, Q3: a limit of 2 makes Q1 and Q2 active and Q3 overflow,
            // a limit of -1 makes all three active, and a limit of 0 makes none active, so only
            // pending units are requested.
            if (priorityQueues.size() > 0) {
                if (parallelLimit < 0) {
                    activeQueues.addAll(priorityQueues);
                } else if (parallelLimit > 0 && priorityQueues.size() > 0) {
                    int limitSize = Math.min(parallelLimit, priorityQueues.size());
                    activeQueues.addAll(priorityQueues.subList(0, limitSize));
                    if (limitSize < priorityQueues.size()) {
                        // This runs only when limitSize is below the list size, so limitSize
                        // equals parallelLimit here and the overflow starts right after the active
                        // queues.
                        overflowQueues = new ArrayList<>(priorityQueues.subList(parallelLimit, priorityQueues.size()));
                    }
                }
            }
        }
    }

    /**
     * A unit with a positive priority joins the queue for that priority; any other unit gets a
     * queue of its own. Units are appended in config order, so that order decides which unit comes
     * next within a queue.
     */
    private PlacementQueue bindAdToQueue(AdUnit unit, Map<Integer, PlacementQueue> priorityQueueMap) {
        PlacementQueue queue = null;

        if (unit.priority > 0) {
            queue = priorityQueueMap.get(unit.priority);
            if (queue == null) {
                queue = new PlacementQueue();
                priorityQueueMap.put(unit.priority, queue);
            }
        } else {
            queue = new PlacementQueue();
        }

        queue.addAd(unit);
        queueByUnit.put(unit, queue);

        return queue;
    }

    @Override
    public HashSet getReadyNetworkNames() {
        // Collects the network name of each unit that has a valid cached ad; being a set, it
        // collapses repeated names.
        ArrayList<AdUnit> units = config.getAdUnits();

        HashSet networkNames = new HashSet<>();
        BaseAdAdapter ad;
        for (AdUnit unit : units) {
            ad = cacheManager.getLoadedAd(unit.buildPlacementKey());
            if (ad != null && ad.isValid()) {
                networkNames.add(unit.networkName);
            }
        }
        return networkNames;
    }

    @Override
    public void load(Context context) {
        LogHelper.i("ParallelRequestStrategy load is called: " + config.getPlacement());
        if (guardedRunnable == null) {
            initGuardedRunnable();
        }
        // Starts a round at once unless one is running; any delayed round that is still waiting is
        // cancelled and replaced.
        if (!guardedRunnable.isRunning()) {
            TaskRunner.cancel(guardedRunnable);
            TaskRunner.execute(guardedRunnable);
        }
    }

    @Override
    public void preload(Context context) {
        LogHelper.i("ParallelRequestStrategy preload is called: " + config.getPlacement());
        // The delay is whatever remains of the ad type's expiry window since SDK init, floored at
        // zero, plus the config load time. Example: expiry 5000, init 2000 ms ago and load time
        // 1000 give 3000 + 1000 = 4000 ms.
        long timeDiff = System.currentTimeMillis() - UPAdsSdk.getInitTimestamp();
        long timeoutDiff = Math.max(LoadConfig.getInstance().getExpiry(config.getAdType()) - timeDiff, 0);

        long finalDelay = timeoutDiff + config.getLoadTime();

        if (guardedRunnable == null) {
            initGuardedRunnable();
        }

        if (AdsConfigManager.getInstance().reportingEnabled) {
            if (!guardedRunnable.isRunning()) {
                TaskRunner.cancel(guardedRunnable);
                // Extra random wait in [0, 600) ms when finalDelay is below 1, otherwise in [0,
                // 300) ms; nextInt never returns a negative value here.
                long jitter = Math.abs(new Random().nextInt(finalDelay < 1 ? 600 : 300));

                // State 2 makes isRunning report false while the delayed task waits; the state
                // becomes 1 only when the task runs.
                guardedRunnable.markFinished();
                TaskRunner.executeDelayed(guardedRunnable, finalDelay + jitter);
            }
        } else {
            if (!guardedRunnable.isRunning()) {
                TaskRunner.cancel(guardedRunnable);
                guardedRunnable.markFinished();
                TaskRunner.executeDelayed(guardedRunnable, finalDelay);
            }
        }
    }

    @Override
    public BaseAdAdapter createAd(Context context, String networkName, boolean reload) {
        if (cacheManager == null) {
            cacheManager = AdLoadManager.getInstance();
        }

        // Picks a cached ad in three tiers, each tried only if the previous one found nothing:
        // ranked keys (priority 4), units of networkName in config order (priority 2), then any
        // unit in config order (priority 3). Invalid entries met along the way are removed from
        // the map.
        Map<String, BaseAdAdapter> cachedAds = cacheManager.getLoadedAds();

        BaseAdAdapter result = null;
        try {
            // With nothing cached it returns null, but the finally block still starts a round when
            // reload is set.
            if (cachedAds == null || cachedAds.isEmpty()) {
                return null;
            }

            BaseAdAdapter ad = null;
            try {
                if (AdsConfigManager.getInstance().useLocalFallback) {
                    // 有竞价排序结果时优先按排序出广告
                    ArrayList<String> keys = new ArrayList<>(priorityKeys);
                    if (!keys.isEmpty()) {
                        for (String key : keys) {
                            BaseAdAdapter candidate = cachedAds.get(key);
                            if (candidate != null) {
                                if (candidate.isValid()) {
                                    candidate.restoreForPreload();
                                    ad = candidate;
                                    break;
                                } else {
                                    cachedAds.remove(key);
                                }
                            }
                        }
                    }
                    if (ad != null) {
                        ad.setPriority(4);
                    }
                }
            } catch (Throwable e) {
                ad = null;
            }

            if (ad == null && networkName != null) {
                try {
                    // 按指定联盟查找可用广告
                    ArrayList<AdUnit> backups = new ArrayList<>();
                    if (adUnits != null) {
                        ArrayList<AdUnit> units = new ArrayList<>(adUnits);
                        AdUnit unit;
                        if (!units.isEmpty()) {
                            for (int i = 0, size = units.size(); i < size; i++) {
                                unit = units.get(i);
                                if (unit.networkName.equals(networkName)) {
                                    backups.add(unit);
                                }
                            }
                        }
                    }
                    String key;
                    BaseAdAdapter found = null;
                    if (!backups.isEmpty()) {
                        // Unlike the other tiers, this one removes each key it passes, even when
                        // no ad was cached under it; it stops at the first valid ad.
                        for (int i = 0, size = backups.size(); i < size; i++) {
                            AdUnit unit = backups.get(i);
                            key = unit.buildPlacementKey();
                            BaseAdAdapter candidate = cachedAds.get(key);
                            if (candidate != null && candidate.isValid()) {
                                candidate.restoreForPreload();
                                found = candidate;
                                break;
                            }
                            cachedAds.remove(key);
                        }
                    }
                    ad = found;

                    if (ad != null) {
                        ad.setPriority(2);
                    }
                } catch (Throwable e) {
                    ad = null;
                }
            }

            try {
                // 按配置顺序查找可用广告
                if (ad == null && adUnits != null) {
                    ArrayList<AdUnit> units = new ArrayList<>(adUnits);
                    AdUnit unit;
                    String key;
                    BaseAdAdapter baseAd;
                    if (!units.isEmpty()) {
                        for (int i = 0, size = units.size(); i < size; i++) {
                            unit = units.get(i);

                            key = unit.buildPlacementKey();
                            baseAd = cachedAds.get(key);

                            if (baseAd != null) {
                                if (baseAd.isValid()) {
                                    baseAd.restoreForPreload();
                                    ad = baseAd;
                                    break;
                                }
                                cachedAds.remove(key);
                            }
                        }
                    }
                    if (ad != null) {
                        ad.setPriority(3);
                    }
                }
                // If this tier throws, result stays null even when an earlier tier found an ad.
                result = ad;
            } catch (Throwable e) {
            }
        } finally {
            // With reload, a new request round is started whether or not an ad was found, unless
            // one is already running.
            if (reload) {
                if (guardedRunnable == null) {
                    initGuardedRunnable();
                }
                if (!guardedRunnable.isRunning()) {
                    TaskRunner.cancel(guardedRunnable);
                    TaskRunner.execute(guardedRunnable);
                }
            }
        }

        return result;
    }

    private boolean containsAdId(String id) {
        // Returns true when any unit of the current config builds the given key. It scans a copy
        // taken while holding the list's lock.
        synchronized (adUnits) {
            ArrayList<AdUnit> units = new ArrayList<>(adUnits);
            for (AdUnit unit : units) {
                if (unit.buildPlacementKey().equals(id)) {
                    return true;
                }
            }

            return false;
        }
    }

    // 收集各队列中待请求的广告
    private ArrayList<AdUnit> collectAdUnits() {
        // Takes the head of each active queue, skipping heads already taken, then adds every
        // pending unit without that check. Example: active [A, B] and [C] with pending [D] give
        // [A, C, D].
        synchronized (activeQueues) {
            ArrayList<AdUnit> units = new ArrayList<>();
            AdUnit unit;
            for (PlacementQueue queue : activeQueues) {
                unit = queue.nextAd(null);
                if (unit != null && !units.contains(unit)) {
                    units.add(unit);
                }
            }

            if (pendingQueue != null) {
                units.addAll(pendingQueue.ads);
            }

            return units;
        }
    }

    private ArrayList<AdUnit> collectBackupAds() {
        // Gathers the units that requestAd recorded in active queues only, for the bid report
        // built in onBid.
        synchronized (activeQueues) {
            ArrayList<AdUnit> ads = new ArrayList<>();
            for (PlacementQueue queue : activeQueues) {
                if (queue.backups.size() > 0) {
                    ads.addAll(queue.backups);
                }
            }

            return ads;
        }
    }

    private void startRequests(final Context context) {
        // These checks run on the caller's thread, and the request loop runs later on another
        // thread. A loaded config is requested again only when the region code equals
        // REQUIRED_REGION_CODE.
        if (context == null) return;
        try {
            if (!Util.isNetworkAvailable(context)) {
                return;
            }
            String newRegion = AdUtils.getRegionCode(UPAdsSdk.getContext());
            if (config.isLoaded() && !newRegion.equals(AdConstants.REQUIRED_REGION_CODE)) {
                return;
            }
            if (config.getAdType().equals(AdType.REWARDVIDEO)) {
                // 激励视频两秒内不重复请求
                if (System.currentTimeMillis() - lastRequestTime < 2000) {
                    return;
                }
            }

            TaskRunner.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // If a loop is already in progress, this round is dropped, not queued.
                    if (!isRequesting.compareAndSet(false, true)) {
                        return;
                    }
                    try {
                        ArrayList<AdUnit> activeAds = collectAdUnits();

                        if (activeAds == null || activeAds.isEmpty()) {
                            return;
                        }

                        LogHelper.i(config.getPlacement() + ": 开始请求联盟广告，位于加载队列中的联盟数: " + activeAds.size());

                        lastRequestTime = System.currentTimeMillis(); // 更新最后请求时间
                        int index = 0;
                        for (AdUnit unit : activeAds) {
                            requestAd(context, unit);
                            // With reporting on, this worker thread sleeps after each request for
                            // index * 100 + 600 ms, plus more once pendingCount passes 10.
                            // Example: index 2 with pendingCount 17 gives 800 + (7 / 5 + 0.2) *
                            // 1000 = 2400 ms.
                            if (AdsConfigManager.getInstance().reportingEnabled) {
                                // 按队列位置和未完成的请求数控制请求间隔
                                try {
                                    pendingCount++;
                                    long delay = index * 100 + 600;
                                    int overflow = pendingCount;
                                    if (overflow > 10) {
                                        overflow -= 10;
                                        delay += (int) ((overflow / 5f + 0.2f) * 1000);
                                    }
                                    index++;
                                    Thread.sleep(delay);
                                } catch (Throwable e) {
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every exit, including an empty unit list or an exception, so the
                        // next round is never blocked.
                        isRequesting.set(false);
                    }
                }
            });
        } catch (Throwable e) {
        }
    }

    private void requestAd(Context context, AdUnit adInfo) {
        // Records the unit in its queue's backups before handing it to the loader, so the bid
        // report includes it. It does nothing when offline and swallows any exception.
        if (adInfo == null) {
            return;
        }
        try {
            if (Util.isNetworkAvailable(context)) {
                if (cacheManager == null) {
                    cacheManager = AdLoadManager.getInstance();
                }

                PlacementQueue backupQueue = queueByUnit.get(adInfo);
                if (backupQueue != null) {
                    backupQueue.addBackup(adInfo);
                }
                cacheManager.loadAd(context, config, adInfo, loadCallback);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 为请求结果添加一个回调接口，这里主要处理
     * 请求失败后的逻辑，把下一个广告位填进队列.
     */
    private void initCallback(final Context context) {
        loadCallback = new LoadCallback<AdUnit>() {
            @Override
            public void onLoaded(AdUnit adInfo) {
                // Drops results for units no longer configured. A missing loaded ad is passed on
                // to onError; otherwise pendingCount goes down and the retry count is removed, so
                // a later failure counts as fresh again.
                try {
                    String id = adInfo.buildPlacementKey();
                    if (!containsAdId(id)) {
                        return;
                    }

                    BaseAdAdapter ad = AdLoadManager.getInstance().getLoadedAd(id);
                    if (ad == null) {
                        onError(adInfo, id + " from loaded map is null");
                        return;
                    }

                    pendingCount--;
                    retryCounts.remove(id);
                } catch (Throwable e) {
                }
            }

            @Override
            public void onError(final AdUnit adInfo, final String error) {
                // Handles failures on a TaskRunner thread in four steps: lower pendingCount
                // without going below zero, maybe promote an overflow queue, request the next unit
                // in the failed unit's queue, and schedule a timed retry.
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String id = adInfo.buildPlacementKey();
                            if (!containsAdId(id)) {
                                return;
                            }
                            if (pendingCount > 0) {
                                pendingCount--;
                            }
                            // Fresh means no retry has yet stored a count for this key, or the
                            // stored count is zero.
                            boolean freshFailure = !retryCounts.containsKey(id) || retryCounts.get(id) == 0;
                            // 进行串行化填充
                            if (parallelLimit > 0 && freshFailure) {
                                if (overflowQueues != null && !overflowQueues.isEmpty()) {
                                    // 当加载个数少于限制个数的广告加入串行队列
                                    int readyCount = 0;

                                    if (adUnits != null) {
                                        ArrayList<AdUnit> units = new ArrayList<>(adUnits);
                                        if (!units.isEmpty()) {
                                            Map<String, BaseAdAdapter> map = cacheManager.getLoadedAds();
                                            String key;
                                            AdUnit info;
                                            BaseAdAdapter adapter;
                                            for (int i = 0, size = units.size(); i < size; i++) {
                                                info = units.get(i);
                                                key = info.buildPlacementKey();
                                                adapter = map.get(key);
                                                if (adapter != null) {
                                                    if (adapter.isValid()) {
                                                        readyCount++;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    PlacementQueue queue = overflowQueues.get(0);
                                    if (readyCount < parallelLimit && queue != null) {
                                        final AdUnit head = queue.nextAd(null);

                                        // Once active, this queue's head is also requested in
                                        // every later round.
                                        activeQueues.add(queue);
                                        overflowQueues.remove(0);

                                        if (head != null) {
                                            TaskRunner.executeAsync(new Runnable() {
                                                @Override
                                                public void run() {
                                                    requestAd(context, head);
                                                }
                                            });
                                        }
                                    }
                                }
                            }

                            // 同一队列中没有可用广告时请求下一个广告
                            PlacementQueue queue = queueByUnit.get(adInfo);
                            // The unit after the failed one is requested only when no unit of the
                            // same queue already has a valid cached ad.
                            if (queue != null && queue.ads.size() > 0) {
                                boolean isLoaded = false;

                                Map<String, BaseAdAdapter> map = cacheManager.getLoadedAds();
                                for (AdUnit info : queue.ads) {
                                    BaseAdAdapter adapter = map.get(info.buildPlacementKey());
                                    if (adapter != null) {
                                        if (adapter.isValid()) {
                                            isLoaded = true;
                                            break;
                                        }
                                    }
                                }

                                // Returns null when the failed unit is last in its queue or is not
                                // in it, which ends the chain.
                                final AdUnit unit = queue.nextAd(adInfo);

                                if (!isLoaded && unit != null) {
                                    String key = unit.buildPlacementKey();
                                    Integer retryCount = retryCounts.get(key);
                                    // The next unit is requested only if it has no retry count
                                    // yet. Storing 1 also means its own failure is not fresh, so
                                    // that failure will not promote an overflow queue.
                                    if (retryCount == null) {
                                        retryCounts.put(key, 1);
                                        TaskRunner.executeAsync(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 立即请求下一层广告位
                                                requestAd(context, unit);
                                            }
                                        });
                                    }
                                }
                            }

                            // The error "adapter_factory_return_null" gets no timed retry; every
                            // other error goes to scheduleRetry.
                            if (!error.equals("adapter_factory_return_null")) {
                                scheduleRetry(context, adInfo);
                            }
                        } catch (Throwable e) {
                        }
                    }
                });
            }

            @Override
            public void onBid(final AdUnit adUnit, final double price, final String requestId, final String bidInfo) {
                LogHelper.i(adUnit.networkName + "             " + requestId);
                // Only with local fallback on: after getStartDelay ms, it sends one JSON entry for
                // each active-queue backup unit to requestBidding and stores the returned key
                // order in priorityKeys.
                if (AdsConfigManager.getInstance().useLocalFallback) {
                    // 延时上报各广告的竞价信息，取回出广告的优先顺序
                    long delay = LoadConfig.getInstance().getStartDelay();
                    TaskRunner.executeDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (cacheManager == null) {
                                    cacheManager = AdLoadManager.getInstance();
                                }
                                String adType = "";
                                if (config.getAdType().equals(AdType.REWARDVIDEO)) {
                                    adType = AdConstants.BID_TYPE_REWARD_VIDEO;
                                }
                                if (config.getAdType().equals(AdType.INTERSTITIAL)) {
                                    adType = AdConstants.BID_TYPE_INTERSTITIAL;
                                }

                                Map<String, BaseAdAdapter> map = cacheManager.getLoadedAds();
                                JSONArray values = new JSONArray();
                                for (AdUnit info : collectBackupAds()) {
                                    boolean isPrepared = false;

                                    BaseAdAdapter ad = map.get(info.buildPlacementKey());
                                    if (ad != null) {
                                        if (ad.isValid()) {
                                            isPrepared = true;
                                        }
                                    }
                                    // The price is -1 for every unit except the one that reported
                                    // this bid.
                                    double priceInfo = -1;
                                    if (info.buildPlacementKey().equals(adUnit.buildPlacementKey())) {
                                        priceInfo = price;
                                    }
                                    JSONObject object = new JSONObject();

                                    object.put(AdConstants.KEY_SEQUENCE, info.sequence);
                                    object.put(AdConstants.KEY_READY, isPrepared);
                                    object.put(AdConstants.KEY_PRICE, priceInfo);
                                    object.put(AdConstants.KEY_PLACEMENT_KEY, info.buildPlacementKey());
                                    object.put(AdConstants.KEY_NETWORK, info.networkName);
                                    object.put(AdConstants.KEY_PLACEMENT, bidInfo);
                                    // The bid value carries the cached ad's price only when that
                                    // ad is ready.
                                    if (isPrepared && ad != null) {
                                        object.put(AdConstants.KEY_BID_VALUE, ad.getPrice());
                                    }

                                    // For Facebook units the bid value field carries the request id
                                    // instead of the cached ad price.
                                    if (info.networkName.contains(AdNetwork.FACEBOOK.getKey()) || info.networkName.equals(AdNetwork.FACEBOOK_R.getKey())) {
                                        object.put(AdConstants.KEY_BID_VALUE, requestId);
                                    }

                                    values.put(object);
                                }
                                AdsConfigClient.requestBidding(adType, values.toString(), new AuctionCallback() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        parseResponse((String) object);
                                    }

                                    @Override
                                    public void onFailed(Exception e) {
                                        // On a failed request or an unparsable response, the
                                        // bidding unit's ad is marked inactive.
                                        cacheManager.setAdActive(adUnit.buildPlacementKey(), false);
                                    }

                                    public void parseResponse(String response) {
                                        try {
                                            // Cleared before parsing, so a malformed response
                                            // leaves the ranking empty or partly filled, and
                                            // createAd then relies on its other tiers.
                                            priorityKeys.clear();
                                            JSONArray values = new JSONArray(response);
                                            for (int i = 0; i < values.length(); i++) {
                                                priorityKeys.add(values.getString(i));
                                            }
                                            // For units of the two network keys tested here, only
                                            // the top-ranked key is changed: it is marked active
                                            // if it is this unit, and inactive otherwise.
                                            if (adUnit.networkName.contains(AdNetwork.FACEBOOK.getKey()) || adUnit.networkName.equals(AdNetwork.FACEBOOK_R.getKey())) {
                                                if (priorityKeys != null && !priorityKeys.isEmpty()) {
                                                    String key = priorityKeys.get(0);
                                                    if (key.equals(adUnit.buildPlacementKey())) {
                                                        cacheManager.setAdActive(key, true);
                                                    } else {
                                                        cacheManager.setAdActive(key, false);
                                                    }
                                                }
                                            }
                                        } catch (Throwable e) {
                                            onFailed(new Exception(e.getMessage()));
                                        }
                                    }
                                });
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }, delay);
                }
            }
        };
    }

    private void scheduleRetry(final Context context, final AdUnit adInfo) {
        // The count comes from retryCounts, with a missing entry read as zero. Example:
        // getRetryCount of 3 allows delayed retries at counts 0, 1 and 2, then stops until
        // onLoaded removes the key.
        final String cacheKey = adInfo.buildPlacementKey();

        int maxRetryCount = LoadConfig.getInstance().getRetryCount();
        Integer count = retryCounts.get(cacheKey);
        final int retryCount = count != null ? count : 0;
        // Each unit gets at most getRetryCount() timed retries, spaced by
        // getTimeoutStep(attempt) with the attempt starting at 0.
        if (retryCount < maxRetryCount) {
            long delay = LoadConfig.getInstance().getTimeoutStep(retryCount);
            final int nextRetryCount = 1 + retryCount;
            TaskRunner.executeDelayed(new Runnable() {
                @Override
                public void run() {
                    // 判断网络状态
                    if (Util.isNetworkAvailable(context)) {
                        // 自增重试次数（放在实际执行前更新）
                        retryCounts.put(cacheKey, nextRetryCount);
                        // 执行广告请求
                        TaskRunner.executeAsync(new Runnable() {
                            @Override
                            public void run() {
                                requestAd(context, adInfo);
                                // Raised after the hand-off, to be balanced by the decrement in
                                // onLoaded or onError.
                                pendingCount++;
                            }
                        });
                    }
                }
            }, delay);
        }
    }


    @Override
    public void bindAd(final BaseAdAdapter adapter, final String adId) {
        // On a TaskRunner thread, removes the adapter's key from the loaded ads and from its
        // queue's backups, so the ad is neither served again nor reported in bids. It then drops
        // adId from failedKeys and pendingIds.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    if (adapter.getConfig() != null && adapter.getConfig().buildPlacementKey() != null) {
                        AdLoadManager.getInstance().removeLoadedAd(adapter.getConfig().buildPlacementKey());
                        // 移除备用列表
                        PlacementQueue backupQueue = queueByUnit.get(adapter.getConfig());
                        if (backupQueue != null) {
                            backupQueue.removeBackup(adapter.getConfig());
                        }
                    }
                }

                if (adapter == null || TextUtils.isEmpty(adId)) {
                    return;
                }

                // 检查并移除已填充的广告ID（如果存在）
                if (!failedKeys.isEmpty()) {
                    failedKeys.remove(adId);
                }

                if (!pendingIds.isEmpty()) {
                    pendingIds.remove(adId);
                }
            }
        });

    }

    /**
     * 封装一个可追踪是否正在运行的Runnable
     */
    private class GuardedRunnable implements Runnable {

        /**
         * 1 while running, 0 after a run, and 2 after markFinished; only 1 counts as running.
         * Since startRequests hands its loop to another thread, state 1 covers only the gate
         * checks, and isRequesting guards the loop itself.
         */
        int state;
        private Runnable task;

        GuardedRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                state = 1;
                task.run();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Reset even when the task throws, so a failed run does not block later ones.
                state = 0;
            }
        }

        void markFinished() {
            state = 2;
        }

        boolean isRunning() {
            return 1 == state;
        }
    }

    /**
     * 同一优先级的广告队列及已发出请求的备份列表
     */
    private class PlacementQueue {
        /**
         * Units in the order they were bound, which is the order nextAd walks through.
         */
        ArrayList<AdUnit> ads;
        /**
         * Units already sent for loading, each kept once; bindAd removes a unit when its ad is
         * used.
         */
        ArrayList<AdUnit> backups;

        PlacementQueue() {
            ads = new ArrayList<>(1);
            backups = new ArrayList<>(1);
        }

        /**
         * 返回下一个广告的辅助方法，只有在同步环境下调用时才是安全的。
         *
         * @param current 当前的广告，为空时返回第一个
         * @return 队列中排在当前广告之后的广告
         */
        AdUnit nextAd(AdUnit current) {
            // Example: with [A, B, C], passing B returns C and passing C returns null. A unit not
            // found by reference or by key also returns null.
            if (ads.size() > 0) {
                if (current == null) {
                    return ads.get(0);
                }

                AdUnit expected = findMatch(ads, current);

                int index = ads.indexOf(expected);
                if (index >= 0 && index + 1 < ads.size()) {
                    return ads.get(index + 1);
                }
            }
            return null;
        }

        /**
         * 加入广告的辅助方法，只有在同步环境下调用时才是安全的。
         *
         * @param unit 广告
         */
        void addAd(AdUnit unit) {
            ads.add(unit);
        }

        /**
         * 添加备份广告
         */
        void addBackup(AdUnit unit) {
            if (unit == null) {
                return;
            }

            // A unit whose placement key is already present is not added again.
            AdUnit exists = findMatch(backups, unit);
            if (exists == null) {
                backups.add(unit);
            }
        }

        /**
         * 从备份队列中移除指定的广告
         */
        void removeBackup(AdUnit unit) {
            if (unit == null) {
                return;
            }

            AdUnit exists = findMatch(backups, unit);
            if (exists != null) {
                backups.remove(exists);
            }
        }

        /**
         * Matches first with indexOf, then by placement key, so a different AdUnit object with the
         * same key counts as the same unit.
         */
        private AdUnit findMatch(ArrayList<AdUnit> list, AdUnit holding) {
            int index = list.indexOf(holding);
            if (index < 0) {
                for (AdUnit unit : list) {
                    if (unit.buildPlacementKey().equals(holding.buildPlacementKey())) {
                        return unit;
                    }
                }

                return null;
            }

            return list.get(index);
        }
    }
}
