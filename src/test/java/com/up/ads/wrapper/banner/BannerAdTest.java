package com.up.ads.wrapper.banner;

import static com.up.ads.load.manager.LoadTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.up.ads.UPAdsSdk;
import com.up.ads.adnetwork.AdType;
import com.up.ads.adnetwork.AdUnit;
import com.up.ads.adunit.model.AdItem;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.debug.DebugConfig;
import com.up.ads.load.config.LoadConfig;
import com.up.ads.load.manager.LoadTestSupport.Recorder;
import com.up.ads.unity.NotchHelper;
import com.up.stub.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    /** The served config's banner placement (one admob unit). */
    private static final String PLACEMENT = "banner_main";

    private final List<String> events = new ArrayList<>();
    private final UPBannerAdListener listener = new Recorder(events);

    /**
     * This starts the SDK without the shared test pipeline reset, unlike LoadTestSupport.startSdk.
     */
    private static Activity startSdk() {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        return activity;
    }

    @Test
    public void bannerInTheGameLayoutShowsItsAdAndReportsDisplayAndClick() {
        Activity activity = startSdk();
        BannerAd banner = new BannerAd(activity, PLACEMENT);
        banner.setUpBannerAdListener(listener);
        ViewGroup view = (ViewGroup) banner.getBannerView();
        // The banner only reports "displayed" after its view is attached to a layout.
        activity.<ViewGroup>findViewById(android.R.id.content).addView(view);

        await(() -> events.contains("displayed"));
        assertEquals(View.VISIBLE, view.getVisibility());
        View ad = view.getChildAt(0);
        assertTrue(ad instanceof AdView);
        ad.performClick();
        await(() -> events.contains("clicked"));
    }

    @Test
    public void bannerDestroyedBeforeItsAdArrivesShowsNothing() throws InterruptedException {
        Activity activity = startSdk();
        // The config is awaited first so the destroy happens while the load can really proceed,
        // not before it can start.
        await(() -> AdsConfigManager.getInstance().getBannerConfig("BANNER_" + PLACEMENT) != null);
        BannerAd banner = new BannerAd(activity, PLACEMENT);
        banner.setUpBannerAdListener(listener);
        ViewGroup view = (ViewGroup) banner.getBannerView();
        banner.destroy();
        // Each round gives background threads real time and then runs 30 simulated seconds of
        // delayed posts; an ad arriving late would add a child or an event.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        }
        assertEquals(0, view.getChildCount());
        assertEquals(List.of(), events);
    }

    private static FrameLayout bannerWindow() {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Windows left empty after a removal are skipped, so this returns null once the banner
            // is gone.
            if (v instanceof FrameLayout && PLACEMENT.equals(v.getTag()) && ((FrameLayout) v).getChildCount() > 0) {
                return (FrameLayout) v;
            }
        }
        return null;
    }

    @Test
    public void gameBannerShowsAtTheBottomHidesIsRemovedAndShowsAtTheTopBelowTheNotch() {
        Activity activity = startSdk();
        UPGameEasyBannerWrapper wrapper = UPGameEasyBannerWrapper.getInstance();
        wrapper.initGameBannerWithActivity(activity);
        wrapper.addBannerCallbackAtADPlaceId(PLACEMENT, listener);
        wrapper.showBottomBannerAtADPlaceId(PLACEMENT);

        await(() -> events.contains("displayed"));
        FrameLayout bottom = bannerWindow();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // The window holds the banner container, which holds the AdView.
        assertTrue(((ViewGroup) bottom.getChildAt(0)).getChildAt(0) instanceof AdView);
        wrapper.hideBottomBanner();
        // The hide is posted to the main looper and only applies once it runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bottom.getVisibility());
        wrapper.removeGameBannerAtADPlaceId(PLACEMENT);
        // The removal empties the window asynchronously.
        await(() -> bottom.getChildCount() == 0);

        // The "displayed" event from the bottom banner is cleared so the next wait sees only the
        // top banner's.
        events.clear();
        UPAdsSdk.onApplicationResume();
        wrapper.showTopBannerAtADPlaceId(PLACEMENT);
        // The notch check must also be done, since the top banner's offset depends on it.
        await(() -> events.contains("displayed") && NotchHelper.isChecked());
        FrameLayout top = bannerWindow();
        // The top banner's window sits exactly one notch height below the top.
        assertEquals(NotchHelper.getNotchHeight(), ((WindowManager.LayoutParams) top.getLayoutParams()).y);
    }

    /** Load requests of the unit so far, as the SDK's debug log has them. */
    private static long requests(String unitId) {
        // Request lines are only logged with debug turned on, which the retry test does.
        return ShadowLog.getLogsForTag("UpAdsDebug").stream()
                .filter(l -> l.msg.startsWith("logRequested") && l.msg.contains(unitId)).count();
    }

    @Test
    public void aFailedLoadRetriesAfterEachConfiguredStepAsOftenAsLoadConfigSays() throws InterruptedException {
        Activity activity = startSdk();
        await(() -> AdsConfigManager.getInstance().getBannerConfig("BANNER_" + PLACEMENT) != null);
        AdItem placement = AdsConfigManager.getInstance().getBannerConfig("BANNER_" + PLACEMENT);
        // The served units, retry count and debug flag are shared singletons and are put back in
        // finally.
        ArrayList<AdUnit> served = placement.getAdUnits();
        LoadConfig config = LoadConfig.getInstance();
        int retries = config.getRetryCount();
        boolean debug = DebugConfig.isEnabled();
        // A myTarget unit whose id is no number: the adapter loads slot 0, which the stand-in refuses.
        AdUnit noSlot = new AdUnit(AdType.BANNER);
        noSlot.networkName = "vk";
        noSlot.adUnitId = "vk-none";
        // A new mutable list replaces the units so the served list itself is not changed.
        placement.setAdUnits(new ArrayList<>(Arrays.asList(noSlot)));
        // With two retries and steps of 5000 and 10000 ms, requests fall at 0, 5 s and 15 s: three
        // in all.
        config.setRetryCount(2);
        config.setTimeoutSteps(new long[]{5000, 10000});
        DebugConfig.setDebug(true);
        try {
            new BannerAd(activity, PLACEMENT);
            await(() -> requests("vk-none") == 1);
            // At 4000 ms the first step has not yet passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            assertEquals(1, requests("vk-none"));
            // The last 1000 ms reach the 5000 ms step and set off the first retry.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            await(() -> requests("vk-none") == 2);
            // The second step is 10000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
            await(() -> requests("vk-none") == 3);
            // Two retries spent: no fourth request.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            // The real sleep lets any background work post a late retry before the final idle runs
            // it.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, requests("vk-none"));
        } finally {
            DebugConfig.setDebug(debug);
            config.setRetryCount(retries);
            placement.setAdUnits(served);
        }
    }
}
