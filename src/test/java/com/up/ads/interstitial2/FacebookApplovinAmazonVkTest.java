package com.up.ads.interstitial2;

import static com.up.ads.load.manager.LoadTestSupport.idleUntil;
import static com.up.ads.load.manager.LoadTestSupport.loadInterstitial;
import static com.up.ads.load.manager.LoadTestSupport.loadRewardVideo;
import static com.up.ads.load.manager.LoadTestSupport.startSdk;
import static com.up.ads.load.manager.LoadTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.amazon.device.ads.AdLayout;
import com.applovin.adview.AppLovinAdView;
import com.facebook.ads.AdView;
import com.my.target.ads.MyTargetView;
import com.up.ads.adnetwork.AdType;
import com.up.ads.adnetwork.AdUnit;
import com.up.ads.adunit.model.AdItem;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.load.manager.AdLoadManager;
import com.up.ads.load.manager.LoadTestSupport;
import com.up.ads.load.manager.LoadTestSupport.Recorder;
import com.up.ads.wrapper.banner.BannerAd;
import com.up.ads.wrapper.interstitial.UPInterstitialWrapper;
import com.up.ads.wrapper.video.RewardVideoWrapper;
import com.up.stub.server.StandInBidding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Facebook (with bidding), AppLovin, Amazon and myTarget, each as the served placement's only unit. */
@RunWith(RobolectricTestRunner.class)
public class FacebookApplovinAmazonVkTest {
    /**
     * Interstitial events in the order they arrive; compared as is, so the order must hold.
     */
    private static final List<String> SHOWN = Arrays.asList("loaded", "displayed", "closed");
    /**
     * Already in alphabetical order ("closed" < "displayed" < "loaded" < "reward"), because the
     * reward results are sorted before the compare.
     */
    private static final List<String> REWARDED = Arrays.asList("closed", "displayed", "loaded", "reward");

    /**
     * Written by the wrappers' callbacks, which can run on pool threads while the test polls it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Test
    public void eachLoadsAndShowsThroughTheWrappers() throws Exception {
        start();
        // Counted after start(), so the check below looks only at the auctions this test's
        // Facebook units caused.
        int auctions = StandInBidding.auctions().size();
        AdUnit facebook = unit(AdType.INTERSTITIAL, "facebook", "1001_2001");
        // Only the two Facebook units bid, and they are the two auctions checked below.
        facebook.bidEnabled = true;
        assertEquals(SHOWN, showInterstitial(facebook));
        assertEquals(SHOWN, showInterstitial(unit(AdType.INTERSTITIAL, "applovin", "")));
        assertEquals(SHOWN, showInterstitial(unit(AdType.INTERSTITIAL, "amazon", "")));
        assertEquals(SHOWN, showInterstitial(unit(AdType.INTERSTITIAL, "vk", "vk-1")));

        AdUnit facebookVideo = unit(AdType.REWARDVIDEO, "facebook", "1001_3001");
        facebookVideo.bidEnabled = true;
        // The wrapper hands "displayed" and the close to two pool threads: their order is free.
        assertEquals(REWARDED, sorted(showReward(facebookVideo)));
        assertEquals(REWARDED, sorted(showReward(unit(AdType.REWARDVIDEO, "applovin", ""))));
        assertEquals(REWARDED, sorted(showReward(unit(AdType.REWARDVIDEO, "vk", "vk-2"))));
        // Both Facebook units won the stand-in auction, asked with their app key.
        assertEquals(Collections.nCopies(2, "facebook-key"), StandInBidding.auctions().subList(auctions, auctions + 2));

        // The class of the banner's child view shows which network's view the banner placed.
        assertTrue(showBanner(unit(AdType.BANNER, "facebook", "1001_4001")) instanceof AdView);
        assertTrue(showBanner(unit(AdType.BANNER, "applovin", "")) instanceof AppLovinAdView);
        assertTrue(showBanner(unit(AdType.BANNER, "amazon", "")) instanceof AdLayout);
        assertTrue(showBanner(unit(AdType.BANNER, "vk", "13")) instanceof MyTargetView);
    }

    @Test
    public void aFailedLoadFallsThroughToTheNextUnit() throws Exception {
        start();
        AdUnit noSlot = unit(AdType.INTERSTITIAL, "vk", "vk-none");
        // Slot 0 makes the myTarget load fail at once, so the Facebook unit after it has to serve
        // the show.
        noSlot.appId = "0";
        assertEquals(SHOWN, showInterstitial(noSlot, unit(AdType.INTERSTITIAL, "facebook", "1001_2002")));
        // The failed unit leaves no loaded ad under its placement key.
        assertNull(AdLoadManager.getInstance().getLoadedAd(noSlot.buildPlacementKey()));
    }

    private void start() {
        activity = startSdk();
        // The banner placement's arrival is taken as the sign that the fetched config is parsed.
        // The wait is up to 30 s, and its result is not asserted.
        idleUntil(() -> AdsConfigManager.getInstance().getBannerConfig("BANNER_banner_main") != null);
    }

    /** A unit as the config parse fills it: ad unit id, placement id, zone id, slot (app id) and app key. */
    private static AdUnit unit(AdType type, String network, String id) {
        AdUnit unit = new AdUnit(type);
        unit.networkName = network;
        unit.adUnitId = id;
        unit.placementId = id;
        unit.zoneId = network + "-zone-" + type;
        unit.appId = "11";
        // The auction check expects this key, e.g. "facebook-key".
        unit.appKey = network + "-key";
        // 3600 * 1000 = 3,600,000, an hour in milliseconds.
        unit.createdAt = 3600 * 1000;
        return unit;
    }

    /** The served placement gives only these units, to a pipeline that starts afresh; restored after. */
    private List<String> serve(AdItem placement, Runnable run, AdUnit... units) throws Exception {
        // The configured units are kept and put back in finally, so later shows and tests get them
        // again.
        ArrayList<AdUnit> served = placement.getAdUnits();
        // Cleared before each show, so the result holds this run only.
        events.clear();
        placement.setAdUnits(new ArrayList<>(Arrays.asList(units)));
        // Reset after the units are swapped in, so no adapter or load from an earlier unit is
        // reused.
        LoadTestSupport.freshPipeline();
        try {
            run.run();
        } finally {
            placement.setAdUnits(served);
        }
        // A copy, so the next serve's clear() leaves this result as it is.
        return new ArrayList<>(events);
    }

    private List<String> showInterstitial(AdUnit... units) throws Exception {
        return serve(AdsConfigManager.getInstance().getInterstitialConfig("INTERSTITIAL_level_end"), () -> {
            UPInterstitialWrapper ad = loadInterstitial(activity, "level_end", new Recorder(events));
            waitFor(events, "loaded");
            ad.show();
            waitFor(events, "closed");
        }, units);
    }

    private List<String> showReward(AdUnit unit) throws Exception {
        return serve(AdsConfigManager.getInstance().getRewardConfig("REWARDVIDEO_reward_video"), () -> {
            RewardVideoWrapper video = loadRewardVideo(activity, events);
            waitFor(events, "loaded");
            video.show("shop");
            waitFor(events, "closed");
            // Waited for after "closed", since the two arrive on different threads in either
            // order.
            waitFor(events, "displayed");
        }, unit);
    }

    /** The banner's ad view once the banner reported it displayed. */
    private Object showBanner(AdUnit unit) throws Exception {
        // A one-slot array lets the lambda hand the view out.
        Object[] view = new Object[1];
        serve(AdsConfigManager.getInstance().getBannerConfig("BANNER_banner_main"), () -> {
            BannerAd banner = new BannerAd(activity, "banner_main");
            banner.setUpBannerAdListener(new Recorder(events));
            ViewGroup container = (ViewGroup) banner.getBannerView();
            activity.<ViewGroup>findViewById(android.R.id.content).addView(container);
            waitFor(events, "displayed");
            // The child is read before destroy().
            view[0] = container.getChildAt(0);
            banner.destroy();
        }, unit);
        return view[0];
    }

    private static List<String> sorted(List<String> events) {
        // Sorts in place. The argument is serve's fresh copy, so the shared list is untouched.
        Collections.sort(events);
        return events;
    }
}
