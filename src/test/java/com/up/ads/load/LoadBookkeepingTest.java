package com.up.ads.load;

import static com.up.ads.load.manager.LoadTestSupport.await;
import static com.up.ads.load.manager.LoadTestSupport.startSdk;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.up.ads.adnetwork.AdType;
import com.up.ads.adnetwork.AdUnit;
import com.up.ads.adunit.model.AdItem;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.load.check.AdPlacement;
import com.up.ads.load.manager.AdLoadManager;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.load.manager.LoadTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoadBookkeepingTest {

    @Test
    public void aShowAfterARestartCountsOnFromTodaysStoredShows() {
        startSdk();
        // A first instance stores one show for today.
        new AdPlacement("level_end").recordShow();
        AdPlacement restarted = new AdPlacement("level_end");
        // A new instance for the same placement stands for a restart. One stored show plus this
        // one makes two, so the next show is the third and takes network "3".
        restarted.putShowNetwork("3", "third show");
        restarted.recordShow();
        assertEquals("third show", restarted.getNextShowNetwork());
    }

    @Test
    public void aNewLoadOfAKeyOutlivesTheTimerOfTheLoadBefore() throws Exception {
        // Reset before the SDK starts, so no load left in flight by another test shares this key.
        LoadTestSupport.freshPipeline();
        Activity activity = startSdk();
        await(() -> AdsConfigManager.getInstance().getInterstitialConfig("INTERSTITIAL_level_end") != null);
        AdItem config = AdsConfigManager.getInstance().getInterstitialConfig("INTERSTITIAL_level_end");
        List<String> results = new CopyOnWriteArrayList<>();
        LoadCallback<AdUnit> callback = new LoadCallback<AdUnit>() {
            public void onLoaded(AdUnit unit) {
                results.add("loaded");
            }

            public void onError(AdUnit unit, String error) {
                results.add(error);
            }

            public void onBid(AdUnit unit, double price, String requestId, String bidInfo) {
            }
        };
        // myTarget refuses slot 0 at once; a unit with no slot is never answered.
        AdUnit unit = new AdUnit(AdType.INTERSTITIAL);
        unit.networkName = "vk";
        unit.adUnitId = "vk-slow";
        unit.appId = "0";
        // Slot 0 fails at once and gives the single result awaited next.
        AdLoadManager.getInstance().loadAd(activity, config, unit, callback);
        await(() -> results.size() == 1);
        // 30 s of looper time pass, so the first load's timer is partway through when the key is
        // loaded again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // An empty slot gets no answer, so the second load stays in flight.
        unit.appId = "";
        AdLoadManager.getInstance().loadAd(activity, config, unit, callback);
        // A further 45 s, 75 s after the first load, covers the time for the first load's timer to
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        // Still only the first error: nothing reported a failure for the second load.
        assertEquals(1, results.size());
    }
}
