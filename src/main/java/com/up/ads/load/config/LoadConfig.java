/*
 * Holds the process-wide load settings in one lazily created singleton: timeouts, retry settings,
 * per-type expiry, source and placement names, and the adapter and icon lists. Fields are plain
 * and unsynchronized, so a value set on one thread has no visibility guarantee on another. Only
 * the instance reference is volatile. Expiry values are stored in milliseconds, and timeout steps
 * are read with the index clamped to the last element.
 */
package com.up.ads.load.config;

import com.up.ads.adnetwork.AdType;
import com.up.ads.adnetwork.InnerAdInfo;
import com.up.ads.wrapper.icon.IconAd;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoadConfig {
    private String adUnitId;
    private String trackingId;
    private long expireTime;
    private String adSource;
    private boolean enabled;
    private long startDelay;
    private long loadTimeout;
    private long retryInterval;
    private int retryCount;
    /**
     * Starts as 1000 zeros, so until setTimeoutSteps is called every step reads as 0. The 5-minute
     * fallback in getTimeoutStep applies only to a null or empty array.
     */
    private long[] timeoutSteps = new long[1000];
    private String placementName;
    private String sourceName;
    private String sessionKey;
    /**
     * Values are milliseconds; putExpiry converts from seconds.
     */
    private Map<AdType, Long> expiryMap = new ConcurrentHashMap<>();
    private ArrayList<InnerAdInfo> adapterList = new ArrayList<>();
    private ArrayList<IconAd> iconList = new ArrayList<>();

    /**
     * The field is volatile so the unlocked first check in getInstance never sees a partly built
     * object.
     */
    private static volatile LoadConfig instance = null;

    /**
     * Uses double-checked locking: the lock is taken only while the instance is still null, and
     * the second check stops two racing threads from both creating one.
     */
    public static LoadConfig getInstance() {
        if (instance == null) {
            synchronized (LoadConfig.class) {
                if (instance == null) {
                    instance = new LoadConfig();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getStartDelay() {
        return startDelay;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public void setLoadTimeout(long loadTimeout) {
        this.loadTimeout = loadTimeout;
    }

    public long getLoadTimeout() {
        return loadTimeout;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Indexes past the end read the last step. For steps {1000, 2000} and index 5, the result is
     * 2000. The index must be non-negative, because Math.min does not clamp from below.
     */
    public long getTimeoutStep(int index) {
        if (timeoutSteps == null || timeoutSteps.length <= 0) {
            return 5 * 60 * 1000;
        }
        return timeoutSteps[Math.min(index, timeoutSteps.length - 1)];
    }

    public void setTimeoutSteps(long[] timeoutSteps) {
        this.timeoutSteps = timeoutSteps;
    }

    public String getPlacementName() {
        return placementName;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    /**
     * Takes seconds and stores milliseconds, so 30 becomes 30000. A null expiry throws on
     * unboxing.
     */
    public void putExpiry(AdType type, Long expiry) {
        expiryMap.put(type, expiry * 1000);
    }

    /**
     * Returns 0 when no expiry was put for the type.
     */
    public long getExpiry(AdType type) {
        if (expiryMap != null) {
            Long expiry = expiryMap.get(type);
            if (expiry != null) {
                return expiry;
            }
        }
        return 0;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getAdapterList.
     * The same holds for setIconList.
     */
    public void setAdapterList(ArrayList<InnerAdInfo> list) {
        adapterList = list;
    }

    public ArrayList<InnerAdInfo> getAdapterList() {
        return adapterList;
    }

    public void setIconList(ArrayList<IconAd> list) {
        iconList = list;
    }

    public ArrayList<IconAd> getIconList() {
        return iconList;
    }

    public void setSessionKey(String key) {
        sessionKey = key;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setTrackingId(String id) {
        trackingId = id;
    }
}
