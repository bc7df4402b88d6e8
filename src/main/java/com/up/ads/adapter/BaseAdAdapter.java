package com.up.ads.adapter;

import com.up.ads.AdAdapter;
import com.up.ads.adnetwork.AdUnit;
import com.up.ads.tool.utils.StringUtils;

import java.util.UUID;

/**
 * Base for adapters implementing AdAdapter. It holds the unit config, the load time and a
 * per-request id.
 */
public abstract class BaseAdAdapter implements AdAdapter {
    protected AdUnit config;
    protected int priority;
    protected long loadTime;
    protected AdStateListener listener;
    private String requestId;

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setConfig(AdUnit config) {
        this.config = config;
    }

    public AdUnit getConfig() {
        return config;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Each call replaces the id with the MD5 of a fresh random UUID, so every request gets a new
     * value.
     */
    public void generateRequestId() {
        requestId = StringUtils.getMd5Value(UUID.randomUUID().toString());
    }

    /**
     * The base adapter keeps no load of its own running, so there is nothing to cancel here.
     */
    public void cancelPendingLoad() {
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setListener(AdStateListener listener) {
        this.listener = listener;
    }

    // A loaded ad stays usable only within the configured cache period.
    public boolean isValid() {
        // A loadTime of 0 means nothing has loaded yet. config must be set before this is called.
        return loadTime != 0 && System.currentTimeMillis() - loadTime < config.createdAt && isReady();
    }

    // No adapter keeps a price of its own; bid prices travel through LoadCallback.onBid.
    public double getPrice() {
        return -1;
    }

    public void settleBid(boolean won) {

    }
}
