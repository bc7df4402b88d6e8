package com.up.ads.interstitial2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.amazon.device.ads.AdLayout;
import com.applovin.adview.AppLovinAdView;
import com.facebook.ads.AdView;
import com.my.target.ads.MyTargetView;
import com.up.ads.UPAdsSdk;
import com.up.ads.adnetwork.AdType;
import com.up.ads.adnetwork.AdUnit;
import com.up.ads.adunit.model.AdItem;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.load.manager.AdLoadManager;
import com.up.ads.load.manager.LoadTestSupport;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.wrapper.banner.BannerAd;
import com.up.ads.wrapper.banner.UPBannerAdListener;
import com.up.ads.wrapper.interstitial.UPInterstitialAdListener;
import com.up.ads.wrapper.interstitial.UPInterstitialLoadCallback;
import com.up.ads.wrapper.interstitial.UPInterstitialWrapper;
import com.up.ads.wrapper.video.RewardVideoWrapper;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;
import com.up.stub.server.StandInBidding;
import com.up.stub.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Facebook (with bidding), AppLovin, Amazon and myTarget, each as the served placement's only unit. */
@RunWith(RobolectricTestRunner.class)
public class FacebookApplovinAmazonVkTest {
    private static final List<String> SHOWN = Arrays.asList("loaded", "displayed", "closed");
    private static final List<String> REWARDED = Arrays.asList("closed", "displayed", "loaded", "reward");

    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Test
    public void eachLoadsAndShowsThroughTheWrappers() throws Exception {
        start();
        int auctions = StandInBidding.auctions().size();
        AdUnit facebook = unit(AdType.INTERSTITIAL, "facebook", "1001_2001");
        facebook.bidEnabled = true;
        assertEquals(SHOWN, showInterstitial(facebook));
        assertEquals(SHOWN, showInterstitial(unit(AdType.INTERSTITIAL, "applovin", "")));
        // Amazon's listener has no "shown" event: the close is all the wrapper hears of the show.
        assertEquals(Arrays.asList("loaded", "closed"), showInterstitial(unit(AdType.INTERSTITIAL, "amazon", "")));
        assertEquals(SHOWN, showInterstitial(unit(AdType.INTERSTITIAL, "vk", "vk-1")));

        AdUnit facebookVideo = unit(AdType.REWARDVIDEO, "facebook", "1001_3001");
        facebookVideo.bidEnabled = true;
        // The wrapper hands "displayed" and the close to two pool threads: their order is free.
        assertEquals(REWARDED, sorted(showReward(facebookVideo)));
        assertEquals(REWARDED, sorted(showReward(unit(AdType.REWARDVIDEO, "applovin", ""))));
        assertEquals(REWARDED, sorted(showReward(unit(AdType.REWARDVIDEO, "vk", "vk-2"))));
        // Both Facebook units won the stand-in auction, asked with their app key.
        assertEquals(Collections.nCopies(2, "facebook-key"), StandInBidding.auctions().subList(auctions, auctions + 2));

        assertTrue(showBanner(unit(AdType.BANNER, "facebook", "1001_4001")) instanceof AdView);
        assertTrue(showBanner(unit(AdType.BANNER, "applovin", "")) instanceof AppLovinAdView);
        assertTrue(showBanner(unit(AdType.BANNER, "amazon", "")) instanceof AdLayout);
        assertTrue(showBanner(unit(AdType.BANNER, "vk", "13")) instanceof MyTargetView);
    }

    @Test
    public void aFailedLoadFallsThroughToTheNextUnit() throws Exception {
        start();
        AdUnit noSlot = unit(AdType.INTERSTITIAL, "vk", "vk-none");
        noSlot.appId = "0";
        assertEquals(SHOWN, showInterstitial(noSlot, unit(AdType.INTERSTITIAL, "facebook", "1001_2002")));
        assertNull(AdLoadManager.getInstance().getLoadedAd(noSlot.buildPlacementKey()));
    }

    private void start() {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UPAdsSdk.updateAccessPrivacyInfoStatus(activity,
                AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        long deadline = System.currentTimeMillis() + 20000;
        while (AdsConfigManager.getInstance().getBannerConfig("BANNER_banner_main") == null
                && System.currentTimeMillis() < deadline) {
            idle();
        }
    }

    /** A unit as the config parse fills it: ad unit id, placement id, zone id, slot (app id) and app key. */
    private static AdUnit unit(AdType type, String network, String id) {
        AdUnit unit = new AdUnit(type);
        unit.networkName = network;
        unit.adUnitId = id;
        unit.placementId = id;
        unit.zoneId = network + "-zone-" + type;
        unit.appId = "11";
        unit.appKey = network + "-key";
        unit.createdAt = 3600 * 1000;
        return unit;
    }

    /** The served placement gives only these units, to a pipeline that starts afresh; restored after. */
    private List<String> serve(AdItem placement, Runnable run, AdUnit... units) throws Exception {
        ArrayList<AdUnit> served = placement.getListeners();
        events.clear();
        placement.setListeners(new ArrayList<>(Arrays.asList(units)));
        LoadTestSupport.freshPipeline();
        try {
            run.run();
        } finally {
            placement.setListeners(served);
        }
        return new ArrayList<>(events);
    }

    private List<String> showInterstitial(AdUnit... units) throws Exception {
        return serve(AdsConfigManager.getInstance().getInterstitialConfig("INTERSTITIAL_level_end"), () -> {
            UPInterstitialWrapper ad = new UPInterstitialWrapper(activity, "level_end");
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
            ad.load(new UPInterstitialLoadCallback() {
                @Override
                public void onLoadSuccessed(String placement) {
                    events.add("loaded");
                }

                @Override
                public void onLoadFailed(String placement) {
                    events.add("load failed");
                }
            });
            waitFor("loaded");
            ad.show();
            waitFor("closed");
        }, units);
    }

    private List<String> showReward(AdUnit unit) throws Exception {
        return serve(AdsConfigManager.getInstance().getRewardConfig("REWARDVIDEO_reward_video"), () -> {
            RewardVideoWrapper video = new RewardVideoWrapper(activity) {
            };
            video.setUpVideoAdListener(new UPRewardVideoAdListener() {
                @Override
                public void onVideoAdDisplayed() {
                    events.add("displayed");
                }

                @Override
                public void onVideoAdClicked() {
                    events.add("clicked");
                }

                @Override
                public void onVideoAdReward() {
                    events.add("reward");
                }

                @Override
                public void onVideoAdDontReward(String reason) {
                    events.add("no reward");
                }

                @Override
                public void onVideoAdClosed() {
                    events.add("closed");
                }
            });
            video.load(new UPRewardVideoLoadCallback() {
                @Override
                public void onLoadSuccessed() {
                    events.add("loaded");
                }

                @Override
                public void onLoadFailed() {
                    events.add("load failed");
                }
            });
            waitFor("loaded");
            video.show("shop");
            waitFor("closed");
            waitFor("displayed");
        }, unit);
    }

    /** The banner's ad view once the banner reported it displayed. */
    private Object showBanner(AdUnit unit) throws Exception {
        Object[] view = new Object[1];
        serve(AdsConfigManager.getInstance().getBannerConfig("BANNER_banner_main"), () -> {
            BannerAd banner = new BannerAd(activity, "banner_main");
            banner.setUpBannerAdListener(new UPBannerAdListener() {
                @Override
                public void onClicked() {
                    events.add("clicked");
                }

                @Override
                public void onDisplayed() {
                    events.add("displayed");
                }
            });
            ViewGroup container = (ViewGroup) banner.getBannerView();
            activity.<ViewGroup>findViewById(android.R.id.content).addView(container);
            waitFor("displayed");
            view[0] = container.getChildAt(0);
            banner.destroy();
        }, unit);
        return view[0];
    }

    private static List<String> sorted(List<String> events) {
        Collections.sort(events);
        return events;
    }

    private void waitFor(String event) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!events.contains(event) && System.currentTimeMillis() < deadline) {
            idle();
        }
        assertTrue(event + " in " + events, events.contains(event));
    }

    private static void idle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
