/*
 * Reward-video ad item that reports the REWARDVIDEO type and the Parallel load mode, and adds
 * reward state. It keeps a rewarded flag and a rewardTime long, both stored exactly as given, with
 * no checks or unit conversion.
 */
package com.up.ads.adunit.model;

import com.up.ads.adnetwork.AdType;
import com.up.ads.load.adapter.AdapterRegistry;

public class RewardVideoAdItem extends AdItem {
    private boolean rewarded;
    private long rewardTime;

    @Override
    public AdapterRegistry.AdapterType getLoadMode() {
        return AdapterRegistry.AdapterType.Parallel;
    }

    @Override
    public AdType getAdType() {
        return AdType.REWARDVIDEO;
    }

    public long getRewardTime() {
        return rewardTime;
    }

    public void setRewardTime(long rewardTime) {
        this.rewardTime = rewardTime;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }
}
