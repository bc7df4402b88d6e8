package com.up.ads;

import static com.up.ads.load.manager.LoadTestSupport.set;

import android.app.Activity;

import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.load.config.LoadConfig;
import com.up.stub.server.StandInServer;

import org.robolectric.Robolectric;

/** Starts each test with an SDK that was never initialised: its singletons outlive a test in Robolectric's sandbox. */
final class SdkTestSupport {

    static Activity freshSdk() throws Exception {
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
        StandInServer.failStatus = 0;
        StandInServer.start();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }
}
