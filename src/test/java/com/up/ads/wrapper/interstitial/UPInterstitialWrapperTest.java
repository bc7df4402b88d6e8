package com.up.ads.wrapper.interstitial;

import static com.up.ads.load.manager.LoadTestSupport.idleUntil;
import static com.up.ads.load.manager.LoadTestSupport.startSdk;
import static com.up.ads.load.manager.LoadTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.analytics.events.EventLogger;
import com.up.ads.load.manager.LoadTestSupport;
import com.up.ads.load.manager.LoadTestSupport.Recorder;
import com.up.ads.strings2.AdConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UPInterstitialWrapperTest {
    /**
     * The list is copy-on-write so the test can read it while callbacks append to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void loadShowClickCloseReportedUnderOneRequestId() throws Exception {
        UPInterstitialWrapper ad = new UPInterstitialWrapper(start(), "level_end");
        ad.setUpInterstitialAdListener(new Recorder(events));
        ad.load(new Recorder(events, "", true));
        waitFor(events, "loaded level_end");
        assertTrue(ad.isReady());

        // Verbose logging is on only around the show, and is switched off in finally so other
        // tests are unaffected.
        EventLogger.setVerbose(true);
        try {
            ad.show();
            waitFor(events, "displayed");
            InterstitialAd.clickShownAd();
            waitFor(events, "clicked");
            InterstitialAd.closeShownAd();
            waitFor(events, "closed");
        } finally {
            EventLogger.setVerbose(false);
        }
        assertEquals(Arrays.asList("loaded level_end", "displayed", "clicked", "closed"), events);
        // The show, open and close reports must all carry the same request id.
        String shown = LoadTestSupport.reportedRequestId(AdConstants.EVENT_SHOW_NETWORKS);
        assertNotNull(shown);
        assertEquals(shown, LoadTestSupport.reportedRequestId(AdConstants.EVENT_OPENED));
        assertEquals(shown, LoadTestSupport.reportedRequestId(AdConstants.EVENT_CLOSED));
    }

    @Test
    public void unknownPlacementAndUnitWithoutIdFailToLoad() throws Exception {
        Activity activity = start();
        UPInterstitialWrapper unknown = new UPInterstitialWrapper(activity, "no_such_placement");
        UPInterstitialWrapper noId = new UPInterstitialWrapper(activity, "no_unit_id");
        unknown.load(new Recorder(events, "", true));
        noId.load(new Recorder(events, "", true));
        waitFor(events, "failed no_such_placement");
        waitFor(events, "failed no_unit_id");
        assertFalse(unknown.isReady());
        assertFalse(noId.isReady());
        // Each failed load reports exactly once, and nothing else is sent.
        assertEquals(2, events.size());
    }

    private Activity start() throws Exception {
        LoadTestSupport.freshPipeline();
        Activity activity = startSdk();
        // Both wrappers are built only after the served config is there.
        idleUntil(() -> AdsConfigManager.getInstance().getInterstitialConfig("INTERSTITIAL_level_end") != null);
        return activity;
    }
}
