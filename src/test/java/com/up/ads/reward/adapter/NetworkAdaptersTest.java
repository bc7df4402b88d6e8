package com.up.ads.reward.adapter;

import static com.up.ads.load.manager.LoadTestSupport.idleUntil;
import static com.up.ads.load.manager.LoadTestSupport.loadInterstitial;
import static com.up.ads.load.manager.LoadTestSupport.loadRewardVideo;
import static com.up.ads.load.manager.LoadTestSupport.startSdk;
import static com.up.ads.load.manager.LoadTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.up.ads.adnetwork.AdType;
import com.up.ads.adnetwork.AdUnit;
import com.up.ads.adunit.model.AdItem;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.adunit.model.RewardVideoAdItem;
import com.up.ads.load.manager.LoadTestSupport;
import com.up.ads.load.manager.LoadTestSupport.Recorder;
import com.up.ads.wrapper.interstitial.UPInterstitialWrapper;
import com.up.ads.wrapper.video.RewardVideoWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** AdColony, maio, Unity Ads and Vungle, each as the served placement's only unit. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {
    /**
     * Shared by both tests' shows and cleared before each one. The callbacks can come on other
     * threads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void eachLoadsAndShowsThroughTheWrappers() throws Exception {
        Activity activity = start();
        RewardVideoAdItem reward = AdsConfigManager.getInstance().getRewardConfig("REWARDVIDEO_reward_video");
        ArrayList<AdUnit> served = reward.getAdUnits();
        // Kept and restored in finally, so later tests see the configured reward time.
        long rewardTime = reward.getRewardTime();
        // The stand-ins close at once: only maio's finish callback earns the reward, the others go by watch time.
        reward.setRewardTime(30);
        try {
            // Compared in arrival order, not sorted.
            assertEquals(Arrays.asList("loaded", "displayed", "no reward", "closed"),
                    showReward(activity, reward, unit(AdType.REWARDVIDEO, "adcolony", "adcolony-zone-1", "adcolony-zone-1", null)));
            assertEquals(Arrays.asList("loaded", "displayed", "reward", "closed"),
                    showReward(activity, reward, unit(AdType.REWARDVIDEO, "maio", "maio-media-1", "zone-77", null)));
            assertEquals(Arrays.asList("loaded", "displayed", "no reward", "closed"),
                    showReward(activity, reward, unit(AdType.REWARDVIDEO, "unity", "unity-game-1", null, "levelGate")));
            assertEquals(Arrays.asList("loaded", "displayed", "no reward", "closed"),
                    showReward(activity, reward, unit(AdType.REWARDVIDEO, "vungle", "vungle-app-1", null, "vungle-placement-1")));
        } finally {
            // Both restored even when an assertion fails.
            reward.setAdUnits(served);
            reward.setRewardTime(rewardTime);
        }

        AdItem levelEnd = AdsConfigManager.getInstance().getInterstitialConfig("INTERSTITIAL_level_end");
        ArrayList<AdUnit> servedInterstitial = levelEnd.getAdUnits();
        events.clear();
        try {
            // use() sits inside try, so the served units return even if it throws.
            use(levelEnd, unit(AdType.INTERSTITIAL, "vungle", "vungle-app-1", null, "vungle-placement-2"));
            UPInterstitialWrapper ad = loadInterstitial(activity, "level_end", new Recorder(events));
            waitFor(events, "loaded");
            ad.show();
            waitFor(events, "closed");
        } finally {
            levelEnd.setAdUnits(servedInterstitial);
        }
        // Checked after the units are restored.
        assertEquals(Arrays.asList("loaded", "displayed", "closed"), events);
    }

    @Test
    public void aSecondMaioZoneAndAFacebookIdWithoutUnderscoreLoad() throws Exception {
        Activity activity = start();
        RewardVideoAdItem reward = AdsConfigManager.getInstance().getRewardConfig("REWARDVIDEO_reward_video");
        ArrayList<AdUnit> served = reward.getAdUnits();
        AdUnit facebook = unit(AdType.REWARDVIDEO, "facebook", "1001", null, null);
        // "3001" has no underscore, unlike the "1001_3001" form used elsewhere.
        facebook.placementId = "3001";
        try {
            // maio starts once per process: the second zone is loaded by a later adapter.
            for (AdUnit unit : Arrays.asList(unit(AdType.REWARDVIDEO, "maio", "maio-media-1", "zone-77", null),
                    unit(AdType.REWARDVIDEO, "maio", "maio-media-1", "zone-78", null), facebook)) {
                events.clear();
                // Each unit gets a fresh pipeline. The zone-78 load runs after maio was already
                // started by the zone-77 adapter.
                use(reward, unit);
                loadRewardVideo(activity, events);
                waitFor(events, "loaded");
            }
        } finally {
            reward.setAdUnits(served);
        }
    }

    private Activity start() throws Exception {
        Activity activity = startSdk();
        // Both placements must be parsed before units are swapped in. The wait's result is not
        // asserted.
        idleUntil(() -> AdsConfigManager.getInstance().getRewardConfig("REWARDVIDEO_reward_video") != null
                && AdsConfigManager.getInstance().getInterstitialConfig("INTERSTITIAL_level_end") != null);
        return activity;
    }

    /** A unit as the config parse fills it: app id, app key, zone id and instance id. */
    private static AdUnit unit(AdType type, String network, String appId, String zoneId, String instanceId) {
        AdUnit unit = new AdUnit(type);
        unit.networkName = network;
        unit.appId = appId;
        unit.appKey = network + "-key-1";
        unit.zoneId = zoneId;
        unit.instanceId = instanceId;
        // The same value as the other tests: 3,600,000, an hour in milliseconds.
        unit.createdAt = 3600 * 1000;
        return unit;
    }

    /** The placement serves only this unit, as a parse of the game's config naming it would, through a pipeline that starts afresh. */
    private static void use(AdItem placement, AdUnit unit) throws Exception {
        placement.setAdUnits(new ArrayList<>(Arrays.asList(unit)));
        // Also listed among the pending ads, as a parse naming it would list it.
        AdsConfigManager.getInstance().getPendingAds().add(unit);
        // Reset after the swap. The adapter cache is cleared, so this unit gets a new adapter.
        LoadTestSupport.freshPipeline();
    }

    private List<String> showReward(Activity activity, RewardVideoAdItem placement, AdUnit unit) throws Exception {
        events.clear();
        use(placement, unit);
        RewardVideoWrapper video = loadRewardVideo(activity, events);
        waitFor(events, "loaded");
        video.show("shop");
        waitFor(events, "closed");
        // A copy, so the next showReward's clear() leaves this result as it is.
        return new ArrayList<>(events);
    }
}
