package com.up.ads.wrapper.video;

import static com.up.ads.load.manager.LoadTestSupport.await;
import static com.up.ads.load.manager.LoadTestSupport.idleUntil;
import static com.up.ads.load.manager.LoadTestSupport.loadRewardVideo;
import static com.up.ads.load.manager.LoadTestSupport.startSdk;
import static com.up.ads.load.manager.LoadTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.up.ads.adnetwork.AdUnit;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.adunit.model.RewardVideoAdItem;
import com.up.ads.analytics.events.EventLogger;
import com.up.ads.load.manager.AdLoadManager;
import com.up.ads.load.manager.LoadTestSupport;
import com.up.ads.strings2.AdConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        waitFor(events, "displayed");
        finishVideo();
        waitFor(events, "closed");
        // The reward must come after "displayed" and before "closed".
        assertEquals(Arrays.asList("loaded", "displayed", "reward", "closed"), events);
    }

    @Test
    public void rewardRules() throws Exception {
        RewardVideoWrapper video = loaded(start());
        // Closed before the end: no reward, reported under the show's request id.
        EventLogger.setVerbose(true);
        try {
            video.show("shop");
            waitFor(events, "displayed");
            closeVideo();
            waitFor(events, "closed");
        } finally {
            EventLogger.setVerbose(false);
        }
        assertEquals(Arrays.asList("loaded", "displayed", "no reward", "closed"), events);
        assertNotNull(LoadTestSupport.reportedRequestId(AdConstants.EVENT_CLOSED));
        // The no-reward report uses the same request id as the close.
        assertEquals(LoadTestSupport.reportedRequestId(AdConstants.EVENT_CLOSED), LoadTestSupport.reportedRequestId(AdConstants.EVENT_NO_REWARD));

        // A config with show_ad off is ready without any ad and rewards without a video.
        events.clear();
        RewardVideoAdItem config = AdsConfigManager.getInstance().getRewardConfig("REWARDVIDEO_reward_video");
        // The config is shared, so this change is undone in finally; with it off the show sends no
        // "displayed".
        config.setRewarded(false);
        try {
            assertTrue(video.isReady());
            video.show("shop");
            waitFor(events, "closed");
        } finally {
            config.setRewarded(true);
        }
        assertEquals(Arrays.asList("reward", "closed"), events);
    }

    @Test
    public void bothAdmobAdaptersLoadThroughTheFactory() throws Exception {
        loaded(start());
        List<String> networks = new ArrayList<>();
        for (AdUnit unit : AdsConfigManager.getInstance().getRewardConfig("REWARDVIDEO_reward_video").getAdUnits()) {
            // Each unit loads on its own, so the test waits for each placement key in turn.
            idleUntil(() -> AdLoadManager.getInstance().getLoadedAd(unit.buildPlacementKey()) != null);
            assertTrue(unit.networkName, AdLoadManager.getInstance().getLoadedAd(unit.buildPlacementKey()).isReady());
            networks.add(unit.networkName);
        }
        // The served order is admob, then admob_new: one unit for each AdMob API.
        assertEquals(Arrays.asList("admob", "admob_new"), networks);
    }

    private Activity start() throws Exception {
        LoadTestSupport.freshPipeline();
        Activity activity = startSdk();
        await("config served", () -> AdsConfigManager.getInstance().getRewardConfig("REWARDVIDEO_reward_video") != null);
        return activity;
    }

    /** A game's reward video (the class is meant to be subclassed), loaded. */
    private RewardVideoWrapper loaded(Activity activity) {
        RewardVideoWrapper video = loadRewardVideo(activity, events);
        waitFor(events, "loaded");
        return video;
    }

    /** The user watches the video on screen to its end, whichever AdMob API shows it. */
    private static void finishVideo() {
        // Only the API that is showing has an ad to finish, so calling both covers either adapter.
        RewardedVideoAd.finishShownAd();
        RewardedAd.finishShownAd();
    }

    private static void closeVideo() {
        RewardedVideoAd.closeShownAd();
        RewardedAd.closeShownAd();
    }
}
