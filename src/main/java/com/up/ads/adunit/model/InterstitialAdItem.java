/*
 * Interstitial ad item that reports the INTERSTITIAL type and the Parallel load mode, and adds
 * show state. tag and lastShowTime can only be set, since this class gives them no getters; shown
 * has both a getter and a setter.
 */
package com.up.ads.adunit.model;

import com.up.ads.adnetwork.AdType;
import com.up.ads.load.adapter.AdapterRegistry;

public class InterstitialAdItem extends AdItem {
    private String tag;
    private boolean shown;
    private long lastShowTime;

    @Override
    public AdapterRegistry.AdapterType getLoadMode() {
        return AdapterRegistry.AdapterType.Parallel;
    }

    @Override
    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
