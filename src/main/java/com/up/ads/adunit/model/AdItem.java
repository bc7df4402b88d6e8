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

    private AdPlacement adPlacement;
    /**
     * getAdUnits returns the live list, so callers' changes affect this item; setAdUnits
     * replaces the reference.
     */
    private ArrayList<AdUnit> adUnits = new ArrayList<>();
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

    public AdPlacement getAdPlacement() {
        return adPlacement;
    }

    public void setAdPlacement(AdPlacement adPlacement) {
        this.adPlacement = adPlacement;
    }

    public ArrayList<AdUnit> getAdUnits() {
        return adUnits;
    }

    public void setAdUnits(ArrayList<AdUnit> adUnits) {
        this.adUnits = adUnits;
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

    /**
     * How many queues of delayed units load in parallel: the placement's parsed priority, so the
     * default -1 loads them all.
     */
    public int getLoadLimit() {
        return priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
