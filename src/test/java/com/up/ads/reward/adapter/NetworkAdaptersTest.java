package com.up.ads.reward.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.ads.UnityAds;
import com.up.ads.UPAdsSdk;
import com.up.ads.adnetwork.AdType;
import com.up.ads.adnetwork.AdUnit;
import com.up.ads.adunit.model.AdItem;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.adunit.model.RewardVideoAdItem;
import com.up.ads.load.manager.LoadTestSupport;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.wrapper.interstitial.UPInterstitialAdListener;
import com.up.ads.wrapper.interstitial.UPInterstitialLoadCallback;
import com.up.ads.wrapper.interstitial.UPInterstitialWrapper;
import com.up.ads.wrapper.video.RewardVideoWrapper;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;
import com.up.stub.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.maio.sdk.android.MaioAds;

/** AdColony, maio, Unity Ads and Vungle, each as the served placement's only unit. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void eachLoadsAndShowsThroughTheWrappers() throws Exception {
        Activity activity = start();
        RewardVideoAdItem reward = AdsConfigManager.getInstance().getRewardConfig("REWARDVIDEO_reward_video");
        ArrayList<AdUnit> served = reward.getListeners();
        long rewardTime = reward.getRewardTime();
        // The stand-ins close at once: only maio's finish callback earns the reward, the others go by watch time.
        reward.setRewardTime(30);
        try {
            assertEquals(Arrays.asList("loaded", "displayed", "no reward", "closed"),
                    showReward(activity, reward, unit(AdType.REWARDVIDEO, "adcolony", "adcolony-zone-1", "adcolony-zone-1", null)));
            assertEquals(Arrays.asList("loaded", "displayed", "reward", "closed"),
                    showReward(activity, reward, unit(AdType.REWARDVIDEO, "maio", "maio-media-1", MaioAds.DEFAULT_ZONE_ID, null)));
            assertEquals(Arrays.asList("loaded", "displayed", "no reward", "closed"),
                    showReward(activity, reward, unit(AdType.REWARDVIDEO, "unity", "unity-game-1", null, UnityAds.DEFAULT_PLACEMENT_ID)));
            assertEquals(Arrays.asList("loaded", "displayed", "no reward", "closed"),
                    showReward(activity, reward, unit(AdType.REWARDVIDEO, "vungle", "vungle-app-1", null, "vungle-placement-1")));
        } finally {
            reward.setListeners(served);
            reward.setRewardTime(rewardTime);
        }

        AdItem levelEnd = AdsConfigManager.getInstance().getInterstitialConfig("INTERSTITIAL_level_end");
        ArrayList<AdUnit> servedInterstitial = levelEnd.getListeners();
        events.clear();
        try {
            use(levelEnd, unit(AdType.INTERSTITIAL, "vungle", "vungle-app-1", null, "vungle-placement-2"));
            UPInterstitialWrapper ad = new UPInterstitialWrapper(activity, "level_end");
            ad.setUpInterstitialAdListener(new UPInterstitialAdListener() {
                @Override
                public void onDisplayed() {
                    events.add("displayed");
                }

                @Override
                public void onClicked() {
                    events.add("clicked");
                }

                @Override
                public void onClosed() {
                    events.add("closed");
                }
            });
            ad.load(new UPInterstitialLoadCallback() {
                @Override
                public void onLoadSuccessed(String placement) {
                    events.add("loaded");
                }

                @Override
                public void onLoadFailed(String placement) {
                    events.add("load failed");
                }
            });
            waitFor("loaded");
            ad.show();
            waitFor("closed");
        } finally {
            levelEnd.setListeners(servedInterstitial);
        }
        assertEquals(Arrays.asList("loaded", "displayed", "closed"), events);
    }

    private Activity start() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UPAdsSdk.updateAccessPrivacyInfoStatus(activity,
                AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        long deadline = System.currentTimeMillis() + 20000;
        while ((AdsConfigManager.getInstance().getRewardConfig("REWARDVIDEO_reward_video") == null
                || AdsConfigManager.getInstance().getInterstitialConfig("INTERSTITIAL_level_end") == null)
                && System.currentTimeMillis() < deadline) {
            idle();
        }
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
        unit.createdAt = 3600 * 1000;
        return unit;
    }

    /** The placement serves only this unit, through a pipeline that starts afresh. */
    private static void use(AdItem placement, AdUnit unit) throws Exception {
        placement.setListeners(new ArrayList<>(Arrays.asList(unit)));
        LoadTestSupport.freshPipeline();
    }

    private List<String> showReward(Activity activity, RewardVideoAdItem placement, AdUnit unit) throws Exception {
        events.clear();
        use(placement, unit);
        RewardVideoWrapper video = new RewardVideoWrapper(activity) {
        };
        video.setUpVideoAdListener(new UPRewardVideoAdListener() {
            @Override
            public void onVideoAdDisplayed() {
                events.add("displayed");
            }

            @Override
            public void onVideoAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onVideoAdReward() {
                events.add("reward");
            }

            @Override
            public void onVideoAdDontReward(String reason) {
                events.add("no reward");
            }

            @Override
            public void onVideoAdClosed() {
                events.add("closed");
            }
        });
        video.load(new UPRewardVideoLoadCallback() {
            @Override
            public void onLoadSuccessed() {
                events.add("loaded");
            }

            @Override
            public void onLoadFailed() {
                events.add("load failed");
            }
        });
        waitFor("loaded");
        video.show("shop");
        waitFor("closed");
        return new ArrayList<>(events);
    }

    private void waitFor(String event) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!events.contains(event) && System.currentTimeMillis() < deadline) {
            idle();
        }
        assertTrue(event + " in " + events, events.contains(event));
    }

    private static void idle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
