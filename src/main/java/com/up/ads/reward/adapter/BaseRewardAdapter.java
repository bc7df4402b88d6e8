package com.up.ads.reward.adapter;

import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adnetwork.AdType;

/**
 * Load timing for reward adapters. loadDuration is -1 when unmeasured or reset, -2 when the ad
 * was already loaded, otherwise milliseconds, e.g. start 1000 and end 1450 give 450.
 */
public abstract class BaseRewardAdapter extends BaseAdAdapter {
    protected long loadStartTime;
    protected long loadDuration = -1;

    protected void markLoadStart(){
        loadStartTime = System.currentTimeMillis();
    }

    protected void markLoaded(){
        loadDuration = System.currentTimeMillis() - loadStartTime;
    }

    public long getLoadDuration(){
        return loadDuration;
    }

    public void resetLoadDuration(){
        loadDuration = -1;
    }

    public void markAlreadyLoaded(){
        loadDuration = -2;
    }

    @Override
    public AdType getAdType() {
        return AdType.REWARDVIDEO;
    }
}
