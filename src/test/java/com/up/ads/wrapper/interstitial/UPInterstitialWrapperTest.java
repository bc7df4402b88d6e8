package com.up.ads.wrapper.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.load.manager.LoadTestSupport;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.stub.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UPInterstitialWrapperTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void loadShowClickClose() throws Exception {
        UPInterstitialWrapper ad = new UPInterstitialWrapper(start(), "level_end");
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
        ad.load(callback());
        waitFor("loaded level_end");
        assertTrue(ad.isReady());

        ad.show();
        waitFor("displayed");
        InterstitialAd.clickShownAd();
        waitFor("clicked");
        InterstitialAd.closeShownAd();
        waitFor("closed");
        assertEquals(Arrays.asList("loaded level_end", "displayed", "clicked", "closed"), events);
    }

    @Test
    public void unknownPlacementAndUnitWithoutIdFailToLoad() throws Exception {
        Activity activity = start();
        UPInterstitialWrapper unknown = new UPInterstitialWrapper(activity, "no_such_placement");
        UPInterstitialWrapper noId = new UPInterstitialWrapper(activity, "no_unit_id");
        unknown.load(callback());
        noId.load(callback());
        waitFor("failed no_such_placement");
        waitFor("failed no_unit_id");
        assertFalse(unknown.isReady());
        assertFalse(noId.isReady());
        assertEquals(2, events.size());
    }

    private Activity start() throws Exception {
        LoadTestSupport.freshPipeline();
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UPAdsSdk.updateAccessPrivacyInfoStatus(activity,
                AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        long deadline = System.currentTimeMillis() + 20000;
        while (AdsConfigManager.getInstance().getInterstitialConfig("INTERSTITIAL_level_end") == null
                && System.currentTimeMillis() < deadline) {
            idle();
        }
        return activity;
    }

    private UPInterstitialLoadCallback callback() {
        return new UPInterstitialLoadCallback() {
            @Override
            public void onLoadSuccessed(String placement) {
                events.add("loaded " + placement);
            }

            @Override
            public void onLoadFailed(String placement) {
                events.add("failed " + placement);
            }
        };
    }

    private void waitFor(String event) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!events.contains(event) && System.currentTimeMillis() < deadline) {
            idle();
        }
        assertTrue(event + " in " + events, events.contains(event));
    }

    /** A tenth of a second of the main looper's clock, after the background threads had a moment. */
    private static void idle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
