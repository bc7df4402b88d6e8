package com.up.ads;

import static com.up.ads.SdkTestSupport.freshSdk;
import static com.up.ads.load.manager.LoadTestSupport.await;
import static com.up.ads.load.manager.LoadTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;

import com.up.ads.adnetwork.AdType;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.load.manager.AdLoadManager;
import com.up.ads.load.manager.LoadTestSupport;
import com.up.ads.strings2.AdConstants;
import com.up.stub.server.StandInAds;
import com.up.stub.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UPAdsSdkInitTest {
    /**
     * Placement keys are the ad type name, an underscore and the placement, e.g.
     * INTERSTITIAL_level_end.
     */
    private static final String LEVEL_END = AdType.INTERSTITIAL + "_level_end";

    @Test
    public void autoInitPingsForTheZoneAndParsesTheServedPlacements() throws Exception {
        Activity activity = freshSdk();
        // Pings sent in earlier tests are counted first, so only this init's pings are compared.
        int pings = StandInAds.pingCount();
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);

        AdsConfigManager acm = AdsConfigManager.getInstance();
        // The auto zone waits for six more pings than before, and for the default reward placement
        // to be parsed.
        await(() -> UPAdsSdk.isInited() && acm.getRewardConfig(AdType.REWARDVIDEO + "_" + AdConstants.PLACEMENT_DEFAULT) != null
                && StandInAds.pingCount() >= pings + 6);
        assertFalse("the server's zone is domestic", UPAdsSdk.sIsIpForeign);
        assertEquals("admob-inter-1", acm.getInterstitialConfig(LEVEL_END).getAdUnits().get(0).adUnitId);
        assertEquals("admob-banner-1", acm.getBannerConfig(AdType.BANNER + "_banner_main").getAdUnits().get(0).adUnitId);
        // 3_600_000 ms is 3600 s × 1000, the conversion the epoch-seconds test below checks.
        assertEquals(3600_000, acm.getRewardConfig(AdType.REWARDVIDEO + "_" + AdConstants.PLACEMENT_DEFAULT).getAdUnits().get(0).createdAt);
    }

    @Test
    public void foreignInitSkipsThePing() throws Exception {
        Activity activity = freshSdk();
        int pings = StandInAds.pingCount();
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);

        await(() -> AdsConfigManager.getInstance().getInterstitialConfig(LEVEL_END) != null);
        assertTrue(UPAdsSdk.isInited());
        assertTrue(UPAdsSdk.sIsIpForeign);
        // A foreign init sends no ping at all.
        assertEquals(pings, StandInAds.pingCount());
    }

    @Test
    public void withTheServerDownAutoInitGoesForeignWithTheLastFetchedConfig() throws Exception {
        Activity activity = freshSdk();
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        await(() -> AdsConfigManager.getInstance().getInterstitialConfig(LEVEL_END) != null);

        // The same app starts again, with the fetched config in its files and the zone forgotten.
        activity = freshSdk();
        // Clearing the prefs forgets the stored zone; the fetched config stays in the files.
        activity.getSharedPreferences("up_ads_prefs", 0).edit().clear().commit();
        StandInServer.failStatus = 503;
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);

        await(() -> AdsConfigManager.getInstance().getInterstitialConfig(LEVEL_END) != null);
        StandInServer.failStatus = 0;
        assertTrue(UPAdsSdk.isInited());
        assertTrue(UPAdsSdk.sIsIpForeign);
        // The config read from the files counts as fetched, so usingLocalConfig stays false.
        assertFalse(AdsConfigManager.usingLocalConfig);
    }

    @Test
    public void placementsLoadOnceTheCachedConfigIsParsedOrByHandWithLoadOnStartup() throws Exception {
        // The load key is the network name, an underscore and the zone id of the cached unit.
        String key = "applovin_al-manual";
        startWithCachedConfig("");
        await("loaded after the parse", () -> AdLoadManager.getInstance().getLoadedAd(key) != null);

        // With load_on_startup 1 nothing loads by itself; only loadUpAdsByManual starts the load.
        startWithCachedConfig("\"load_on_startup\": 1, ");
        // Two seconds of idling without a load are taken to show that none starts by itself.
        long end = System.currentTimeMillis() + 2000;
        idleUntil(() -> AdLoadManager.getInstance().getLoadedAd(key) != null || System.currentTimeMillis() > end);
        assertNull(AdLoadManager.getInstance().getLoadedAd(key));
        UPAdsSdk.loadUpAdsByManual();
        await("loaded by hand", () -> AdLoadManager.getInstance().getLoadedAd(key) != null);
        // Restores the server's config, so the cached one does not carry over into later tests.
        startFromTheServersConfig();
    }

    @Test
    public void aCreatedAtInEpochSecondsIsKeptInMilliseconds() throws Exception {
        Activity activity = freshSdk();
        LoadTestSupport.freshPipeline();
        LoadTestSupport.initWithCachedConfig(activity, "{\"strategy\": \"stand-in-1\", \"ads\": {\"interstitial\": {\"dated\": {\"units\": ["
                + "{\"network_name\": \"applovin\", \"zone_id\": \"al-dated\", \"created_at\": 1700000000}]}}}}");
        String placement = AdType.INTERSTITIAL + "_dated";
        await(() -> AdsConfigManager.getInstance().getInterstitialConfig(placement) != null);
        // created_at 1_700_000_000 in seconds comes back multiplied by 1000.
        assertEquals(1_700_000_000_000L, AdsConfigManager.getInstance().getInterstitialConfig(placement).getAdUnits().get(0).createdAt);
        startFromTheServersConfig();
    }

    @Test
    public void configRefreshGoesOnAfterTheKeyCheckFailedFourTimes() throws Exception {
        Activity activity = freshSdk();
        LoadTestSupport.freshPipeline();
        StandInServer.failStatus = 503;
        // refresh_interval 60 is in seconds, which the comment below relies on.
        LoadTestSupport.initWithCachedConfig(activity, "{\"strategy\": \"stand-in-0\", \"refresh_interval\": 60}");
        // The first check and its retries after 1, 4 and 16 s fail; the refresh comes 60 s later.
        long serverBack = SystemClock.uptimeMillis() + 50_000;
        idleUntil(() -> SystemClock.uptimeMillis() > serverBack);
        // The server comes back at 50 s: after the retries, before the refresh, so only the
        // refresh can bring the config.
        StandInServer.failStatus = 0;
        await(() -> AdsConfigManager.getInstance().getInterstitialConfig(LEVEL_END) != null);
    }

    /** The next tests start from the server's config. */
    private static void startFromTheServersConfig() throws Exception {
        Activity activity = freshSdk();
        new File(activity.getFilesDir(), AdConstants.CONFIG_CACHE_FILE).delete();
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        await(() -> AdsConfigManager.getInstance().getInterstitialConfig(LEVEL_END) != null);
    }

    /** The game starts with the config an earlier start cached: one AppLovin interstitial placement. */
    private static void startWithCachedConfig(String flags) throws Exception {
        Activity activity = freshSdk();
        LoadTestSupport.freshPipeline();
        // Flags are inserted before "ads", e.g. "\"load_on_startup\": 1, "; an empty string keeps
        // the defaults.
        String config = "{\"strategy\": \"stand-in-1\", " + flags + "\"ads\": {\"interstitial\": {\"manual_level\": {\"units\": ["
                + "{\"network_name\": \"applovin\", \"zone_id\": \"al-manual\", \"created_at\": 3600}]}}}}";
        LoadTestSupport.initWithCachedConfig(activity, config);
        await("cached config parsed", () -> AdsConfigManager.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_manual_level") != null);
    }
}
