package com.up.ads;

import static com.up.ads.load.manager.LoadTestSupport.set;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.load.config.LoadConfig;
import com.up.stub.server.StandInServer;

import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts each test with an SDK that was never initialised: its singletons outlive a test in Robolectric's sandbox. */
final class SdkTestSupport {

    static Activity freshSdk() throws Exception {
        // A config request that the last start left queued writes its reply into the files of the context the SDK
        // holds: it is answered, by a server that is up, before this start's files and context exist.
        StandInServer.failStatus = 0;
        CountDownLatch lastRequestsAnswered = new CountDownLatch(1);
        // The latch opens only when TaskRunner reaches this task, after the work the last start
        // left queued.
        TaskRunner.execute(lastRequestsAnswered::countDown);
        // 30 s bounds the wait, so a stuck queue fails here and not somewhere later.
        assertTrue(lastRequestsAnswered.await(30, TimeUnit.SECONDS));
        set(UPAdsSdk.class, "sInitTimestamp", 0L);
        set(UPAdsSdk.class, "mActivity", null);
        set(UPAdsSdk.class, "sContext", null);
        set(UPAdsSdk.class, "mReceiver", null);
        set(UPAdsSdk.class, "sIsIpForeign", true);
        set(UpBaseSdk.class, "sInited", false);
        set(AdsConfigManager.class, "instance", null);
        set(AdsConfigManager.class, "configLoaded", false);
        set(AdsConfigManager.class, "usingLocalConfig", false);
        set(AdsConfigManager.class, "serverRequestPending", false);
        set(AdsConfigManager.class, "fetchRequestPending", false);
        set(AdsConfigManager.class, "fetchInFlight", false);
        set(LoadConfig.class, "instance", null);
        // Started after the reset, with failStatus 0, so it answers every request normally.
        StandInServer.start();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }
}
