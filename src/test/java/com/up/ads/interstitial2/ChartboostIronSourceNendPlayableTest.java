package com.up.ads.interstitial2;

import static com.up.ads.load.manager.LoadTestSupport.await;
import static com.up.ads.load.manager.LoadTestSupport.loadInterstitial;
import static com.up.ads.load.manager.LoadTestSupport.loadRewardVideo;
import static com.up.ads.load.manager.LoadTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.up.ads.adnetwork.AdUnit;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.adunit.model.RewardVideoAdItem;
import com.up.ads.load.manager.AdLoadManager;
import com.up.ads.load.manager.LoadTestSupport;
import com.up.ads.load.manager.LoadTestSupport.Recorder;
import com.up.ads.strings2.AdConstants;
import com.up.ads.wrapper.interstitial.UPInterstitialWrapper;
import com.up.ads.wrapper.video.RewardVideoWrapper;
import com.up.stub.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chartboost (classic and Helium), ironSource, nend, the playable SDK and Facebook under local fallback through the
 * interstitial and reward wrappers. Their units come from the config an earlier server fetch left in the app (the SDK's own config cache),
 * so the stand-in server's config stays as the other tests know it; it is fetched back afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartboostIronSourceNendPlayableTest {
    /**
     * The reward placement key is the type name, an underscore and the default placement.
     */
    private static final String REWARD = "REWARDVIDEO_" + AdConstants.PLACEMENT_DEFAULT;
    /**
     * One network per interstitial placement. fallback_level lists a nend unit with slot_index -1,
     * which fails to load, before an ironSource unit. The reward placement has six units, one per
     * subscene.
     */
    private static final String CONFIG = "{\"strategy\": \"stand-in-1\", \"local_fallback\": 1, \"ads\": {"
            + "\"interstitial\": {"
            + "\"cb_level\": {\"units\": [{\"network_name\": \"chartboost\", \"app_id\": \"cb-app\", \"adx_banner_size\": \"cb-signature\", \"location\": \"cb-inter\", \"created_at\": 3600}]},"
            + "\"helium_level\": {\"units\": [{\"network_name\": \"chartboost_new_b\", \"app_id\": \"cb-app\", \"adx_banner_size\": \"cb-signature\", \"created_at\": 3600}]},"
            + "\"is_level\": {\"units\": [{\"network_name\": \"ironsource\", \"adx_banner_size\": \"is-app-key\", \"instance_id\": \"1\", \"created_at\": 3600}]},"
            + "\"isr_level\": {\"units\": [{\"network_name\": \"ironsource_reward_interstitial\", \"adx_banner_size\": \"is-app-key\", \"instance_id\": \"7\", \"created_at\": 3600}]},"
            + "\"fb_level\": {\"units\": [{\"network_name\": \"facebook\", \"ad_unit_id\": \"1001_2009\", \"start_delay\": 1, \"created_at\": 3600}]},"
            + "\"fbr_level\": {\"units\": [{\"network_name\": \"fb_reward_interstitial\", \"ad_unit_id\": \"1001_3009\", \"placement_id\": \"1001_3009\", \"start_delay\": 1, \"created_at\": 3600}]},"
            + "\"nend_level\": {\"units\": [{\"network_name\": \"nend\", \"adx_banner_size\": \"nend-api-key\", \"slot_index\": 3, \"created_at\": 3600}]},"
            + "\"playable_level\": {\"units\": [{\"network_name\": \"playableads\", \"app_id\": \"pa-app\", \"created_at\": 3600}]},"
            + "\"inner_level\": {\"units\": [{\"network_name\": \"playable_inner_promotion\", \"app_id\": \"pa-inner\", \"created_at\": 3600}]},"
            + "\"fallback_level\": {\"units\": [{\"network_name\": \"nend\", \"adx_banner_size\": \"nend-api-key\", \"slot_index\": -1, \"created_at\": 3600},"
            + "  {\"network_name\": \"ironsource\", \"adx_banner_size\": \"is-app-key\", \"instance_id\": \"2\", \"created_at\": 3600}]}},"
            + "\"reward_video\": {\"subscenes\": {\"chartboost\": \"1\", \"chartboost_new_b\": \"2\", \"ironsource\": \"3\", \"nend\": \"4\","
            + "  \"playableads\": \"5\", \"playable_inner_promotion\": \"6\"}, \"units\": ["
            + "{\"network_name\": \"chartboost\", \"app_id\": \"cb-app\", \"adx_banner_size\": \"cb-signature\", \"location\": \"cb-reward\", \"created_at\": 3600},"
            + "{\"network_name\": \"chartboost_new_b\", \"app_id\": \"cb-app\", \"adx_banner_size\": \"cb-signature\", \"location\": \"helium-reward\", \"created_at\": 3600},"
            + "{\"network_name\": \"ironsource\", \"adx_banner_size\": \"is-app-key\", \"instance_id\": \"5\", \"created_at\": 3600},"
            + "{\"network_name\": \"nend\", \"adx_banner_size\": \"nend-api-key\", \"slot_index\": 4, \"created_at\": 3600},"
            + "{\"network_name\": \"playableads\", \"placement_id\": \"pa-reward\", \"created_at\": 3600},"
            + "{\"network_name\": \"playable_inner_promotion\", \"placement_id\": \"pa-inner-reward\", \"created_at\": 3600}]}}}";

    /**
     * Written by wrapper callbacks on background threads and read on the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Test
    public void eachNetworkLoadsShowsAndClosesThroughTheWrappers() {
        List<String> expected = new ArrayList<>();
        for (String placement : Arrays.asList("cb_level", "helium_level", "is_level", "isr_level", "fb_level", "fbr_level", "nend_level",
                "playable_level", "inner_level")) {
            UPInterstitialWrapper ad = interstitial(placement);
            // Each show waits for its own load; the listener suffix tags every event with its
            // placement.
            waitFor(events, "loaded " + placement);
            ad.show();
            waitFor(events, "closed " + placement);
            expected.addAll(Arrays.asList("loaded " + placement, "displayed " + placement, "closed " + placement));
        }
        // Each placement gives exactly loaded, displayed and closed, in that order, with nothing
        // in between.
        assertEquals(expected, events);

        // Cleared so the reward events are compared only with their own list.
        events.clear();
        RewardVideoWrapper video = loadRewardVideo(activity, events);
        waitFor(events, "loaded");
        // The subscenes give the n-th show of the day to the n-th network, each loaded under its unit's load key.
        final List<String> shows = new ArrayList<>(Arrays.asList("loaded"));
        for (final AdUnit unit : AdsConfigManager.getInstance().getRewardConfig(REWARD).getAdUnits()) {
            // Each show uses the next unit, so the wait is for that unit's own ad, under its load
            // key, to be ready.
            await(unit.networkName, () -> AdLoadManager.getInstance().getLoadedAd(unit.buildPlacementKey()) != null
                    && AdLoadManager.getInstance().getLoadedAd(unit.buildPlacementKey()).isReady());
            video.show("shop");
            shows.addAll(Arrays.asList("displayed", "reward", "closed"));
            // Three more events per show must arrive before the next show starts.
            await(unit.networkName + " in " + events, () -> events.size() == shows.size());
        }
        // The wrapper reports "displayed" and "reward, closed" from different background threads.
        Collections.sort(shows);
        Collections.sort(events);
        assertEquals(shows, events);
    }

    @Test
    public void aNetworkWhoseLoadFailsLeavesThePlacementToTheNextUnit() {
        UPInterstitialWrapper ad = interstitial("fallback_level");
        waitFor(events, "loaded fallback_level");
        ad.show();
        waitFor(events, "closed fallback_level");
        assertEquals(Arrays.asList("loaded fallback_level", "displayed fallback_level", "closed fallback_level"), events);
        // The failed nend unit leaves no loaded ad under its key nend_-1.
        assertNull(AdLoadManager.getInstance().getLoadedAd("nend_-1"));
    }

    @Test
    public void aFacebookBidSettledLocallyLoadsAgainAfterItsShow() {
        // The second round checks that the placement loads again after its first show.
        for (int show = 0; show < 2; show++) {
            events.clear();
            UPInterstitialWrapper ad = interstitial("fb_level");
            waitFor(events, "loaded fb_level");
            ad.show();
            waitFor(events, "closed fb_level");
        }
    }

    /** A game whose last config fetch brought these networks starts the SDK. */
    @Before
    public void start() throws Exception {
        LoadTestSupport.freshPipeline();
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadTestSupport.initWithCachedConfig(activity, CONFIG);
        // Only the first init in the process loads the config: later ones need the SDK's own reload.
        AdsConfigManager.getInstance().loadConfig();
        // Waits for all six reward units, not just the placement, so a config that is only partly
        // parsed is not taken.
        await("cached config parsed", () -> AdsConfigManager.getInstance().getInterstitialConfig("INTERSTITIAL_cb_level") != null
                && AdsConfigManager.getInstance().getRewardConfig(REWARD) != null
                && AdsConfigManager.getInstance().getRewardConfig(REWARD).getAdUnits().size() == 6);
    }

    /** Back to the stand-in server's config for the tests that follow in this process. */
    @After
    public void serverConfigBack() {
        new File(activity.getFilesDir(), AdConstants.CONFIG_CACHE_FILE).delete();
        // local_fallback in CONFIG turned this on; it is switched off before the server's config
        // is read.
        AdsConfigManager.getInstance().useLocalFallback = false;
        // Keeps this test's reward config so the wait can tell when the reload has replaced it.
        final RewardVideoAdItem ours = AdsConfigManager.getInstance().getRewardConfig(REWARD);
        AdsConfigManager.getInstance().loadConfig();
        // Compared by identity: only a new object shows that the reload finished.
        await("server config parsed", () -> AdsConfigManager.getInstance().getRewardConfig(REWARD) != ours);
    }

    private UPInterstitialWrapper interstitial(String placement) {
        return loadInterstitial(activity, placement, new Recorder(events, " " + placement, true));
    }
}
