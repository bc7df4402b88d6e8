/*
 * Banner ad item that reports the BANNER ad type and the Parallel adapter load mode, and takes all
 * its state from AdItem.
 */
package com.up.ads.adunit.model;

import com.up.ads.adnetwork.AdType;
import com.up.ads.load.adapter.AdapterRegistry;

public class BannerAdItem extends AdItem {

    @Override
    public AdapterRegistry.AdapterType getLoadMode() {
        return AdapterRegistry.AdapterType.Parallel;
    }

    @Override
    public AdType getAdType() {
        return AdType.BANNER;
    }
}
