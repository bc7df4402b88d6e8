package com.up.ads.adapter.banner.network;

import static com.up.ads.load.manager.LoadTestSupport.startSdk;
import static com.up.ads.load.manager.LoadTestSupport.waitFor;

import com.up.ads.adapter.banner.BannerListener;
import com.up.ads.adnetwork.AdType;
import com.up.ads.adnetwork.AdUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VkBannerAdapterTest {
    @Test
    public void aSizeOtherThanBannerOrRectangleLoadsABanner() {
        startSdk();
        AdUnit unit = new AdUnit(AdType.BANNER);
        unit.networkName = "vk";
        unit.adUnitId = "13";
        VkBannerAdapter adapter = new VkBannerAdapter();
        adapter.setConfig(unit);
        // ICON is neither a banner nor a rectangle size, yet the load must still report "loaded"
        // and not "failed".
        adapter.setAdSize(AdType.ICON);
        List<String> events = new CopyOnWriteArrayList<>();
        adapter.loadAd(new BannerListener() {
            @Override
            public void onLoaded() {
                events.add("loaded");
            }

            @Override
            public void onFailed(String message) {
                events.add("failed");
            }
        });
        waitFor(events, "loaded");
    }
}
