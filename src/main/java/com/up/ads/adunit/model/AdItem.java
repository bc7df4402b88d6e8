package com.up.ads.adunit.model;

import com.up.ads.adnetwork.AdType;
import com.up.ads.adnetwork.AdUnit;
import com.up.ads.load.check.AdPlacement;
import com.up.ads.load.adapter.AdapterRegistry;

import java.util.ArrayList;

/**
 * Subclasses fix the ad type and load mode; the shared load and placement state lives here.
 */
public abstract class AdItem {
    public abstract AdapterRegistry.AdapterType getLoadMode();
    public abstract AdType getAdType();

    private AdPlacement callback;
    /**
     * getListeners returns the live list, so callers' changes affect this item; setListeners
     * replaces the reference.
     */
    private ArrayList<AdUnit> listeners = new ArrayList<>();
    private String placement;
    /**
     * Stays -1 until setPriority is called.
     */
    private int priority = -1;

    private boolean loaded;
    /**
     * Stays 0 until setLoadTime is called; it is set independently of loaded.
     */
    private long loadTime;
    /**
     * How many delayed units load in parallel. Nothing parses it yet, so it stays 0 and only units
     * without a delay are requested.
     */
    private int loadLimit;

    public AdPlacement getCallback() {
        return callback;
    }

    public void setCallback(AdPlacement callback) {
        this.callback = callback;
    }

    public ArrayList<AdUnit> getListeners() {
        return listeners;
    }

    public void setListeners(ArrayList<AdUnit> listeners) {
        this.listeners = listeners;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public int getLoadLimit() {
        return loadLimit;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
