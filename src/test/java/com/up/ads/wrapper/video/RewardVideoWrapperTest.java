package com.up.ads.wrapper.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.adnetwork.AdUnit;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.adunit.model.RewardVideoAdItem;
import com.up.ads.load.manager.AdLoadManager;
import com.up.ads.load.manager.LoadTestSupport;
import com.up.ads.tool.AccessPrivacyInfoManager;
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

@RunWith(RobolectricTestRunner.class)
public class RewardVideoWrapperTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void watchedToTheEndIsRewarded() throws Exception {
        RewardVideoWrapper video = loaded(start());
        video.show("shop");
        waitFor("displayed");
        finishVideo();
        waitFor("closed");
        assertEquals(Arrays.asList("loaded", "displayed", "reward", "closed"), events);
    }

    @Test
    public void rewardRules() throws Exception {
        RewardVideoWrapper video = loaded(start());
        // Closed before the end: no reward.
        video.show("shop");
        waitFor("displayed");
        closeVideo();
        waitFor("closed");
        assertEquals(Arrays.asList("loaded", "displayed", "no reward", "closed"), events);

        // A config with show_ad off is ready without any ad and rewards without a video.
        events.clear();
        RewardVideoAdItem config = AdsConfigManager.getInstance().getRewardConfig("REWARDVIDEO_reward_video");
        config.setRewarded(false);
        try {
            assertTrue(video.isReady());
            video.show("shop");
            waitFor("closed");
        } finally {
            config.setRewarded(true);
        }
        assertEquals(Arrays.asList("reward", "closed"), events);
    }

    @Test
    public void bothAdmobAdaptersLoadThroughTheFactory() throws Exception {
        loaded(start());
        List<String> networks = new ArrayList<>();
        for (AdUnit unit : AdsConfigManager.getInstance().getRewardConfig("REWARDVIDEO_reward_video").getListeners()) {
            long deadline = System.currentTimeMillis() + 20000;
            while (AdLoadManager.getInstance().getLoadedAd(unit.buildPlacementKey()) == null && System.currentTimeMillis() < deadline) {
                idle();
            }
            assertTrue(unit.networkName, AdLoadManager.getInstance().getLoadedAd(unit.buildPlacementKey()).isReady());
            networks.add(unit.networkName);
        }
        assertEquals(Arrays.asList("admob", "admob_new"), networks);
    }

    private Activity start() throws Exception {
        LoadTestSupport.freshPipeline();
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UPAdsSdk.updateAccessPrivacyInfoStatus(activity,
                AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        long deadline = System.currentTimeMillis() + 20000;
        while (AdsConfigManager.getInstance().getRewardConfig("REWARDVIDEO_reward_video") == null
                && System.currentTimeMillis() < deadline) {
            idle();
        }
        assertNotNull("config served", AdsConfigManager.getInstance().getRewardConfig("REWARDVIDEO_reward_video"));
        return activity;
    }

    /** A game's reward video (the class is meant to be subclassed), loaded. */
    private RewardVideoWrapper loaded(Activity activity) {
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
        return video;
    }

    /** The user watches the video on screen to its end, whichever AdMob API shows it. */
    private static void finishVideo() {
        RewardedVideoAd.finishShownAd();
        RewardedAd.finishShownAd();
    }

    private static void closeVideo() {
        RewardedVideoAd.closeShownAd();
        RewardedAd.closeShownAd();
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
