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
import com.up.ads.load.manager.LoadTestSupport.Recorder;
import com.up.ads.unity.NotchHelper;
import com.up.stub.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    /** The served config's banner placement (one admob unit). */
    private static final String PLACEMENT = "banner_main";

    private final List<String> events = new ArrayList<>();
    private final UPBannerAdListener listener = new Recorder(events);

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
        activity.<ViewGroup>findViewById(android.R.id.content).addView(view);

        await(() -> events.contains("displayed"));
        assertEquals(View.VISIBLE, view.getVisibility());
        View ad = view.getChildAt(0);
        assertTrue(ad instanceof AdView);
        ad.performClick();
        await(() -> events.contains("clicked"));
    }

    private static FrameLayout bannerWindow() {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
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
        assertTrue(((ViewGroup) bottom.getChildAt(0)).getChildAt(0) instanceof AdView);
        wrapper.hideBottomBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bottom.getVisibility());
        wrapper.removeGameBannerAtADPlaceId(PLACEMENT);
        await(() -> bottom.getChildCount() == 0);

        events.clear();
        UPAdsSdk.onApplicationResume();
        wrapper.showTopBannerAtADPlaceId(PLACEMENT);
        await(() -> events.contains("displayed") && NotchHelper.isChecked());
        FrameLayout top = bannerWindow();
        assertEquals(NotchHelper.getNotchHeight(), ((WindowManager.LayoutParams) top.getLayoutParams()).y);
    }
}
