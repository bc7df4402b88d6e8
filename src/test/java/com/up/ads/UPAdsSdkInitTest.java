package com.up.ads;

import static com.up.ads.SdkTestSupport.freshSdk;
import static com.up.ads.load.manager.LoadTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.up.ads.adnetwork.AdType;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.strings2.AdConstants;
import com.up.stub.server.StandInAds;
import com.up.stub.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UPAdsSdkInitTest {
    private static final String LEVEL_END = AdType.INTERSTITIAL + "_level_end";

    @Test
    public void autoInitPingsForTheZoneAndParsesTheServedPlacements() throws Exception {
        Activity activity = freshSdk();
        int pings = StandInAds.pingCount();
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);

        AdsConfigManager acm = AdsConfigManager.getInstance();
        await(() -> UPAdsSdk.isInited() && acm.getRewardConfig(AdType.REWARDVIDEO + "_" + AdConstants.PLACEMENT_DEFAULT) != null
                && StandInAds.pingCount() >= pings + 6);
        assertFalse("the server's zone is domestic", UPAdsSdk.sIsIpForeign);
        assertEquals("admob-inter-1", acm.getInterstitialConfig(LEVEL_END).getListeners().get(0).adUnitId);
        assertEquals("admob-banner-1", acm.getBannerConfig(AdType.BANNER + "_banner_main").getListeners().get(0).adUnitId);
        assertEquals(3600_000, acm.getRewardConfig(AdType.REWARDVIDEO + "_" + AdConstants.PLACEMENT_DEFAULT).getListeners().get(0).createdAt);
    }

    @Test
    public void foreignInitSkipsThePing() throws Exception {
        Activity activity = freshSdk();
        int pings = StandInAds.pingCount();
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);

        await(() -> AdsConfigManager.getInstance().getInterstitialConfig(LEVEL_END) != null);
        assertTrue(UPAdsSdk.isInited());
        assertTrue(UPAdsSdk.sIsIpForeign);
        assertEquals(pings, StandInAds.pingCount());
    }

    @Test
    public void withTheServerDownAutoInitGoesForeignWithTheLastFetchedConfig() throws Exception {
        Activity activity = freshSdk();
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        await(() -> AdsConfigManager.getInstance().getInterstitialConfig(LEVEL_END) != null);

        // The same app starts again, with the fetched config in its files and the zone forgotten.
        activity = freshSdk();
        activity.getSharedPreferences("up_ads_prefs", 0).edit().clear().commit();
        StandInServer.failStatus = 503;
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);

        await(() -> AdsConfigManager.getInstance().getInterstitialConfig(LEVEL_END) != null);
        StandInServer.failStatus = 0;
        assertTrue(UPAdsSdk.isInited());
        assertTrue(UPAdsSdk.sIsIpForeign);
        assertFalse(AdsConfigManager.usingLocalConfig);
    }
}
