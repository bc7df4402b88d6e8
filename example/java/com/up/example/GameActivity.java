package com.up.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.wrapper.banner.BannerAd;
import com.up.ads.wrapper.banner.UPBannerAdListener;
import com.up.ads.wrapper.interstitial.UPInterstitialAdListener;
import com.up.ads.wrapper.interstitial.UPInterstitialLoadCallback;
import com.up.ads.wrapper.interstitial.UPInterstitialWrapper;
import com.up.ads.wrapper.video.RewardVideoWrapper;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;
import com.up.stub.server.StandInServer;

/**
 * The game's part of a host: start the SDK and use its public API, printing what comes back. The
 * stand-in server plays the SDK's servers. The activity finishes when it is done.
 */
public class GameActivity extends Activity {
    /**
     * Every step below is posted to this handler, so the whole chain of steps runs on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("stand-in server at " + StandInServer.start());
        UPAdsSdk.init(this, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
        // Each step starts the next one only when its condition holds, so the calls follow the
        // order of the SDK's start.
        whenInited();
    }

    private void whenInited() {
        if (!UPAdsSdk.isInited()) {
            // Init finishes later, so check again every 100 ms. If init never finishes, the
            // launcher's 60 s deadline ends the run.
            handler.postDelayed(this::whenInited, 100);
            return;
        }
        System.out.println("UPAdsSdk.isInited() = true, foreign zone = " + UPAdsSdk.sIsIpForeign);
        // The answer may arrive on another thread. Posting it to the handler brings the following
        // steps back to the main thread.
        UPAdsSdk.isEuropeanUnionUser(this, eu -> handler.post(() -> {
            System.out.println("isEuropeanUnionUser: " + eu);
            UPAdsSdk.initAbtConfigJson("player-1", false, 0, "", "", -1, null);
            whenAbtConfig();
        }));
    }

    private void whenAbtConfig() {
        // The value is null until the config has arrived, so poll every 100 ms.
        String config = UPAdsSdk.getAbtConfigString("level_end");
        if (config == null) {
            handler.postDelayed(this::whenAbtConfig, 100);
            return;
        }
        System.out.println("getAbtConfigString(\"level_end\") = " + config);
        // The player accepted the privacy notice earlier.
        UPAdsSdk.updateAccessPrivacyInfoStatus(this, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
        // The privacy status is set before the first ad is loaded.
        showInterstitial();
    }

    private void showInterstitial() {
        final UPInterstitialWrapper interstitial = new UPInterstitialWrapper(this, "level_end");
        interstitial.setUpInterstitialAdListener(new UPInterstitialAdListener() {
            public void onDisplayed() {
                System.out.println("interstitial onDisplayed");
                // The player taps the ad, then closes it (the stand-in acts as the player).
                InterstitialAd.clickShownAd();
                // Closing the ad leads to onClosed, which moves on to the reward video.
                InterstitialAd.closeShownAd();
            }

            public void onClicked() {
                System.out.println("interstitial onClicked");
            }

            public void onClosed() {
                System.out.println("interstitial onClosed");
                // Both onClosed and onLoadFailed move on, so the chain continues when no
                // interstitial loads. Posting keeps the next step out of this callback.
                handler.post(GameActivity.this::showRewardVideo);
            }
        });
        interstitial.load(new UPInterstitialLoadCallback() {
            public void onLoadSuccessed(String placement) {
                System.out.println("interstitial onLoadSuccessed " + placement);
                interstitial.show();
            }

            public void onLoadFailed(String placement) {
                System.out.println("interstitial onLoadFailed " + placement);
                handler.post(GameActivity.this::showRewardVideo);
            }
        });
    }

    private void showRewardVideo() {
        final RewardVideoWrapper video = new RewardVideoWrapper(this) {
        };
        video.setUpVideoAdListener(new UPRewardVideoAdListener() {
            public void onVideoAdDisplayed() {
                System.out.println("reward video onVideoAdDisplayed");
                // The player watches the video to its end.
                RewardedVideoAd.finishShownAd();
            }

            public void onVideoAdClicked() {
                System.out.println("reward video onVideoAdClicked");
            }

            public void onVideoAdReward() {
                System.out.println("reward video onVideoAdReward");
            }

            public void onVideoAdDontReward(String reason) {
                System.out.println("reward video onVideoAdDontReward " + reason);
            }

            public void onVideoAdClosed() {
                System.out.println("reward video onVideoAdClosed");
                // Closing or a failed load both lead to the banner, so the chain always reaches
                // the step that ends the activity.
                handler.post(GameActivity.this::showBanner);
            }
        });
        video.load(new UPRewardVideoLoadCallback() {
            public void onLoadSuccessed() {
                System.out.println("reward video onLoadSuccessed");
                video.show("shop");
            }

            public void onLoadFailed() {
                System.out.println("reward video onLoadFailed");
                handler.post(GameActivity.this::showBanner);
            }
        });
    }

    private void showBanner() {
        BannerAd banner = new BannerAd(this, "banner_main");
        banner.setUpBannerAdListener(new UPBannerAdListener() {
            public void onClicked() {
                System.out.println("banner onClicked");
            }

            public void onDisplayed() {
                System.out.println("banner onDisplayed");
                // The first banner display finishes the activity, which is what ExampleLauncher
                // waits for.
                finish();
            }
        });
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        addContentView(banner.getBannerView(), new ViewGroup.LayoutParams(-1, -2));
    }
}
