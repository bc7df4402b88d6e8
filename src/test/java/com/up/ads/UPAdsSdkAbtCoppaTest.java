package com.up.ads;

import static com.up.ads.SdkTestSupport.freshSdk;
import static com.up.ads.load.manager.LoadTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.uff3f.analysis.AnalysisController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UPAdsSdkAbtCoppaTest {

    @Test
    public void fetchedAbTestConfigIsReadPerPlacement() throws Exception {
        Activity activity = freshSdk();
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        UPAdsSdk.initAbtConfigJson("player-1", false, 0, "", "", -1, null);

        // The fetch is asynchronous, so this polls until level_end appears.
        await(() -> UPAdsSdk.getAbtConfig("level_end") != null);
        assertEquals("b", UPAdsSdk.getAbtConfig("level_end").optString("group"));
        // A placement absent from the config gives null, not an empty object.
        assertNull(UPAdsSdk.getAbtConfig("no_such_placement"));

        // The developer log prints only while setDebuggable is on.
        UPAdsSdk.setDebuggable(false);
        // Cleared so that only the next call's output is searched.
        ShadowLog.clear();
        UPAdsSdk.getAbtConfig("level_end");
        assertFalse(logged("placementId: level_end"));
        UPAdsSdk.setDebuggable(true);
        UPAdsSdk.getAbtConfig("level_end");
        assertTrue(logged("placementId: level_end"));
        // Turned off again so later tests in the same process start without the developer log.
        UPAdsSdk.setDebuggable(false);
    }

    @Test
    public void birthdayDecidesChildAndTheConfigFlagDecidesCoppa() throws Exception {
        Activity activity = freshSdk();
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        int year = Calendar.getInstance().get(Calendar.YEAR);

        UPAdsSdk.setBirthday(1900, 1);
        // The later call replaces the 1900 birthday; a year after the current one gives age 0 and
        // not a child.
        UPAdsSdk.setBirthday(year + 1, 1);
        assertEquals(0, UPAdsSdk.getAge());
        assertFalse(UPAdsSdk.isChild());

        UPAdsSdk.setBirthday(year - 10, 1);
        assertTrue(UPAdsSdk.isChild());
        // At ten years old the user is a child only while the config's openCoppa flag is on.
        AdsConfigManager.getInstance().openCoppa = false;
        assertFalse(UPAdsSdk.isChild());
        AdsConfigManager.getInstance().openCoppa = true;

        UPAdsSdk.setBirthday(year - 20, 1);
        assertFalse(UPAdsSdk.isChild());
        // Current year minus (year - 20) gives 20.
        assertEquals(20, UPAdsSdk.getAge());
    }

    @Test
    public void customerIdReachesAnalytics() throws Exception {
        Activity activity = freshSdk();
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        UPAdsSdk.setCustomerId("customer-7");
        assertEquals("customer-7", AnalysisController.getInstance().getCustomerId());
    }

    private static boolean logged(String start) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith(start));
    }
}
