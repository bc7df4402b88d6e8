package com.up.ads.unity;

import static com.up.ads.load.manager.LoadTestSupport.idleUntil;
import static com.up.ads.load.manager.LoadTestSupport.startSdk;
import static com.up.ads.strings2.AdConstants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.unity3d.player.UnityPlayer;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.load.manager.LoadTestSupport;
import com.up.ads.wrapper.banner.UPGameEasyBannerWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The game's side of the bridge: PolyProxy calls in, UnitySendMessage events out. */
@RunWith(RobolectricTestRunner.class)
public class PolyProxyTest {

    @Test
    public void interstitialLoadsAndShowsAndAnUnknownPlacementFails() throws Exception {
        start();
        PolyProxy.loadInterstitial("level_end");
        PolyProxy.loadInterstitial("no_such_placement");
        await(() -> events("no_such_placement").contains(EVENT_INTERSTITIAL_LOAD_FAILED));
        await(() -> events("level_end").contains(EVENT_INTERSTITIAL_LOADED));
        assertTrue(PolyProxy.isInterstitialReady("level_end"));

        PolyProxy.showInterstitial("level_end");
        await(() -> events("level_end").contains(EVENT_INTERSTITIAL_DISPLAYED));
        InterstitialAd.clickShownAd();
        await(() -> events("level_end").contains(EVENT_INTERSTITIAL_CLICKED));
        InterstitialAd.closeShownAd();
        await(() -> events("level_end").contains(EVENT_INTERSTITIAL_CLOSED));
        // Only messages whose payload ends in "|level_end" count, so the failed unknown placement
        // never enters this list.
        assertEquals(Arrays.asList(EVENT_INTERSTITIAL_LOADED, EVENT_INTERSTITIAL_WILL_SHOW, EVENT_INTERSTITIAL_DISPLAYED,
                EVENT_INTERSTITIAL_CLICKED, EVENT_INTERSTITIAL_CLOSED), events("level_end"));
    }

    @Test
    public void rewardVideoWatchedToTheEndSendsItsReward() throws Exception {
        start();
        PolyProxy.loadRewardVideo();
        await(() -> events("null").contains(REWARD_LOADED)); // a load has no placement yet
        assertTrue(PolyProxy.isRewardVideoReady());
        PolyProxy.showRewardVideo("shop");
        await(() -> events("shop").contains(REWARD_DISPLAYED));
        // Both AdMob APIs are finished because either one may be showing the video.
        RewardedVideoAd.finishShownAd();
        RewardedAd.finishShownAd();
        await(() -> events("shop").contains(REWARD_CLOSED));
        // The load event was sent under "null", so the expected list starts at WILL_SHOW; GRANTED
        // must come before CLOSED.
        assertEquals(Arrays.asList(REWARD_WILL_SHOW, REWARD_DISPLAYED, REWARD_GRANTED, REWARD_CLOSED), events("shop"));
    }

    @Test
    public void bannerShownAtTheBottomSendsDisplayed() throws Exception {
        start();
        PolyProxy.showBottomBanner("banner_main");
        await(() -> events("banner_main").contains(BANNER_DISPLAYED));
    }

    @Test
    public void bannerRemovedAfterTheActivityIsCollectedIsStillReported() throws Exception {
        start();
        PolyProxy.showBottomBanner("banner_main");
        await(() -> events("banner_main").contains(BANNER_DISPLAYED));
        // With the wrapper's activity gone, removing the banner must still send REMOVE_BANNER.
        UPGameEasyBannerWrapper.getInstance().setGameActivity(null);
        PolyProxy.removeBanner("banner_main");
        await(() -> events("banner_main").contains(REMOVE_BANNER));
    }

    /** The banner singleton's slots are windows over one test's activity: each banner test starts a fresh one. */
    @Before
    @After
    public void freshBannerManager() throws Exception {
        // The singleton keeps the activity it was given, so it is cleared before and after each
        // test; otherwise a later banner would draw into an earlier test's finished activity.
        LoadTestSupport.set(UPGameEasyBannerWrapper.class, "instance", null);
    }

    private static void start() throws Exception {
        LoadTestSupport.freshPipeline();
        Activity activity = startSdk();
        // The reward config must be served before any call, or a load could fail only because the
        // placement is not yet known.
        await(() -> AdsConfigManager.getInstance().getRewardConfig("REWARDVIDEO_reward_video") != null);
        // The message list is static and shared, so messages from earlier tests or from startup
        // are dropped here.
        UnityPlayer.messages.clear();
        PolyProxy.setActivity(activity);
    }

    /** The events the game received for a placement, in order. */
    private static List<String> events(String placeId) {
        List<String> events = new ArrayList<>();
        // Messages can be added while this loop runs, so it holds the list's lock.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                // m[2] is the payload and m[1] the event name; the "|" keeps "level_end" from also
                // matching a payload ending "x_level_end".
                if (m[2].endsWith("|" + placeId)) {
                    events.add(m[1]);
                }
            }
        }
        return events;
    }

    private static void await(BooleanSupplier done) {
        boolean ok = idleUntil(done);
        // The failure text gives the message count to show how far the flow got.
        assertTrue("timed out: " + UnityPlayer.messages.size() + " messages", ok);
    }
}
