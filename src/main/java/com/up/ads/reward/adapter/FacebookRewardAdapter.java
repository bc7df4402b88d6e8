/*
 * Loads and shows Facebook Audience Network rewarded videos, either by a plain placement load or
 * through a header bid. load checks COPPA, config and any held bid, derives platformId from the
 * placement id and initializes Audience Network if needed. It then uses loadWithBid when the
 * bidding classes are present and bidding or local fallback is configured, and loadWithoutBid
 * otherwise. With local fallback a successful bid is held until the caller settles it through
 * settleBid; without it, callAuction reports the bid and the server's answer decides whether
 * loadFromBid runs. Every path ends in the shared adListener, which reports to the stored
 * LoadCallback and, after show, to the inherited listener.
 */
package com.up.ads.reward.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;
import com.up.ads.UPAdsSdk;
import com.up.ads.adnetwork.AdNetwork;
import com.up.ads.adunit.model.AdsConfigManager;
import com.up.ads.config.AdsConfigClient;
import com.up.ads.config.callback.AuctionCallback;
import com.up.ads.load.manager.LoadCallback;
import com.up.ads.strings.HttpConstants;
import com.up.ads.strings2.AdConstants;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.util.AdSdkChecker;
import com.up.ads.tool.LogHelper;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookRewardAdapter extends BaseRewardAdapter{

    /**
     * Current ad object: each load replaces it, and destroy clears it.
     */
    private RewardedVideoAd rewardedVideoAd;
    private Context context;
    /**
     * Successful bid kept for settleBid when local fallback is on; set to null at the start of
     * every bid request.
     */
    private FBAdBidResponse bidResponse;
    /**
     * True from a held bid until settleBid runs; while it is true, load returns at once.
     */
    private boolean hasPendingBid;
    private String placementId;
    private String platformId;
    private LoadCallback loadCallback;
    /**
     * Set once a bid succeeds; after that, cancelPendingLoad skips the inherited cancel.
     */
    private boolean bidSucceeded;

    /**
     * Starts at construction time, so a load within 200 ms of creating the adapter also waits.
     */
    private long lastLoadTime = System.currentTimeMillis();

    private FacebookRewardAdapter(Context context) {
        this.context = context;
    }

    /**
     * A child user with COPPA on gets null, so no adapter exists for that case; otherwise every
     * call builds a new instance.
     */
    public static FacebookRewardAdapter create(Context context) {
        if(UPAdsSdk.isChild() && AdsConfigManager.getInstance().openCoppa){
            return null;
        }
        return new FacebookRewardAdapter(context);
    }

    @Override
    public String getType() {
        return AdNetwork.FACEBOOK.getKey();
    }

    @Override
    public void cancelPendingLoad() {
        if (!bidSucceeded) {
            super.cancelPendingLoad();
        }
    }

    @Override
    public void load(final LoadCallback callback) {

        // The COPPA rule from create is checked again on each load.
        if(UPAdsSdk.isChild() && AdsConfigManager.getInstance().openCoppa){
            LogHelper.cpLogW("FacebookRewardAdapter coppa is child, skip load");
            return;
        }
        if (config == null) return;

        // placementId is the only field required here; an empty one stops the load after a
        // warning, without any callback.
        if (TextUtils.isEmpty(config.placementId)) {
            LogHelper.w("FacebookRewardAdapter 配置有错，请检查配置参数");
            return;
        }

        // While a held bid waits for settleBid to settle win or loss, further loads are
        // ignored.
        if (hasPendingBid) {
            return;
        }

        loadCallback = callback;

        placementId = config.placementId;

        // the platform id is the part of the placement id before the first underscore
        if (!TextUtils.isEmpty(this.placementId)) {
            // For example, "123_456" gives platform id "123"; an id without one is taken whole.
            this.platformId = this.placementId.split("_", -1)[0];
        }

        // Initialization failures are swallowed and the load goes on; later failures surface
        // through the load paths' own error handling.
        try {
            if (!AudienceNetworkAds.isInitialized(this.context)) {
                AudienceNetworkAds.initialize(this.context);
            }
        } catch (Throwable e) {
        }


        // The bidding library is optional, so it is looked up by class name before any bidding
        // class is touched.
        boolean hasBidLib = TaskRunner.isClassAvailable("com.facebook.bidding.FBAdBidRequest");

        if (hasBidLib && (config.bidEnabled || AdsConfigManager.getInstance().useLocalFallback)) {
            loadWithBid();
        } else {
            loadWithoutBid();
        }
    }

    /**
     * Builds a new RewardedVideoAd for config.placementId on a TaskRunner thread; any throwable
     * while building or loading goes to onError with the placement key.
     */
    private void loadWithoutBid() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // keep at least 200 ms between two consecutive loads
                    long timeDiff = System.currentTimeMillis() - lastLoadTime;
                    // Example: lastLoadTime 1000 and now 1150 give timeDiff 150, so the thread
                    // sleeps 50 ms. A zero or negative difference skips the wait.
                    if (timeDiff > 0 && timeDiff < 200) {
                        try {
                            Thread.sleep(200 - timeDiff);
                        } catch (InterruptedException e) {
                        }
                    }
                    // Updated before the load starts, so the next call measures from this one.
                    lastLoadTime = System.currentTimeMillis();

                    markLoadStart();
                    rewardedVideoAd = new RewardedVideoAd(context, config.placementId);
                    rewardedVideoAd.setAdListener(adListener);
                    rewardedVideoAd.loadAd();
                } catch (Throwable throwable) {
                    if (loadCallback != null) {
                        loadCallback.onError(config.buildPlacementKey(), "FacebookRewardAdapter failed with throwable: " + throwable.getMessage());
                    }

                }
            }
        });

    }

    /**
     * Runs on TaskRunner's bid executor, and resets bidResponse and bidSucceeded first so that
     * nothing from an earlier bid is reused.
     */
    private void loadWithBid() {
        TaskRunner.executeBid(new Runnable() {
            @Override
            public void run() {
                try {
                    // platformId is passed both to the constructor and through withPlatformId.
                    FBAdBidRequest bidRequest = new FBAdBidRequest(UPAdsSdk.getContext(),platformId, placementId, FBAdBidFormat.REWARDED_VIDEO).withPlatformId(platformId);

                    bidResponse = null;
                    bidSucceeded = false;
                    bidRequest.getFBBid(new FBAdBidRequest.BidResponseCallback() {
                        @Override
                        public void handleBidResponse(final FBAdBidResponse fBAdBidResponse) {
                            // Only a non-null successful response is used; anything else, or a
                            // throwable while building or sending the request, falls back to
                            // loadWithoutBid.
                            if (fBAdBidResponse != null && fBAdBidResponse.isSuccess()) {
                                // Runs while bidSucceeded is still false from the reset above, so
                                // this one call still reaches the inherited cancel.
                                cancelPendingLoad();
                                bidSucceeded = true;
                                if (AdsConfigManager.getInstance().useLocalFallback) {
                                    // keep the bid and wait for the caller to report win or loss
                                    bidResponse = fBAdBidResponse;
                                    hasPendingBid = true;
                                    // Price and currency go into the JSON as strings; a price of
                                    // 1.5, for example, becomes "1.5". A failed put leaves the map
                                    // partial, and it is still sent.
                                    JSONObject bidInfoMap = new JSONObject();
                                    try {
                                        bidInfoMap.put("price", "" + fBAdBidResponse.getPrice());
                                        bidInfoMap.put("currency", "" + fBAdBidResponse.getCurrency());
                                    } catch (Throwable e) {
                                    }
                                    // A fresh request id ties this bid to the onBid report; the
                                    // caller answers later through settleBid.
                                    generateRequestId();
                                    if (loadCallback != null) {
                                        loadCallback.onBid(config.buildPlacementKey(), fBAdBidResponse.getPrice(), getRequestId(), bidInfoMap.toString());
                                    }
                                } else {
                                    callAuction(fBAdBidResponse);
                                }

                            } else {

                                loadWithoutBid();
                            }
                        }
                    });
                } catch (Throwable e) {

                    loadWithoutBid();
                }
            }
        });
    }

    /**
     * Reports the bid price with a fresh request id. Only the answer "win" loads from the bid
     * payload; any other answer notifies a loss and reports the load failed, and a failed report
     * falls back to a plain load.
     */
    public void callAuction(final FBAdBidResponse fBAdBidResponse) {
        try {
            double price = fBAdBidResponse.getPrice();

            // The report body is {"d":[{<request id key>: id, "f": price}]}, sent with the
            // URL-encoded appKey.
            JSONArray array = new JSONArray();
            JSONObject bidReport = new JSONObject();
            generateRequestId();
            bidReport.put(AdConstants.KEY_REQUEST_ID, getRequestId());
            bidReport.put("f", price);
            array.put(bidReport);

            JSONObject params = new JSONObject();
            params.put("d", array);

            AdsConfigClient.reportCallback(UPAdsSdk.getContext(), params.toString(), "f", URLEncoder.encode(this.config.appKey, HttpConstants.CHARSET), new AuctionCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleAuctionResult((String) result);
                }

                public void handleAuctionResult(String result) {
                    LogHelper.i("FacebookRewardAdapter bidding callauction return " + result);
                    // The result must equal "win" exactly; loadFromBid is queued before notifyWin
                    // is sent.
                    if (result.equals("win")) {
                        loadFromBid(fBAdBidResponse);
                        fBAdBidResponse.notifyWin();
                    } else {
                        fBAdBidResponse.notifyLoss();
                        if (loadCallback != null) {
                            loadCallback.onError(config.buildPlacementKey(), "FacebookRewardAdapter bidding callauction return " + result);
                        }
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    loadWithoutBid();
                }
            });
        } catch (Throwable e) {
            loadWithoutBid();
        }
    }

    @Override
    public void settleBid(boolean won) {
        if (!hasPendingBid) return;
        hasPendingBid = false;
        if (bidResponse != null) {
            if (won) {
                loadFromBid(bidResponse);
                bidResponse.notifyWin();
            } else {
                bidResponse.notifyLoss();
            }
        } else {
            LogHelper.w("FacebookRewardAdapter mBidResponse==null");
        }
    }

    /**
     * Loads on TaskRunner using the bid's own placement id and payload with the SDK context; any
     * throwable goes to onError under the config placement key.
     */
    public void loadFromBid(final FBAdBidResponse fBAdBidResponse) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    markLoadStart();
                    rewardedVideoAd = new RewardedVideoAd(UPAdsSdk.getContext(), fBAdBidResponse.getPlacementId());
                    rewardedVideoAd.setAdListener(adListener);
                    rewardedVideoAd.loadAdFromBid(fBAdBidResponse.getPayload());
                } catch (Throwable throwable) {
                    if (loadCallback != null) {
                        loadCallback.onError(config.buildPlacementKey(), "FacebookRewardAdapter failed with throwable: " + throwable.getMessage());
                    }
                }

            }
        });

    }

    @Override
    public boolean isReady() {
        if(UPAdsSdk.isChild() && AdsConfigManager.getInstance().openCoppa){
            LogHelper.cpLogW("FacebookRewardAdapter coppa is child, isReady return false");
            return false;
        }
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated() && AdSdkChecker.isFacebookReady();
    }

    @Override
    public void show() {
        if(!isReady()) return;

        // When show returns false, the inherited listener is told the open failed.
        if (!rewardedVideoAd.show()) {
            if (listener != null) {
                listener.onAdOpenFailed("Facebook Video show return false");
            }

        }
    }

    @Override
    public void destroy() {
        // The listener is detached before destroy so that the destroyed ad sends no more
        // callbacks, and the field is nulled so that isReady returns false.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.setAdListener(null);
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    /**
     * Shared by plain and bid loads. The impression maps to onAdOpened, and video completion is
     * not reported anywhere.
     */
    RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
        @Override
        public void onLoggingImpression(Ad ad) {
            LogHelper.d("Video opened callback from " + getType());
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onRewardedVideoCompleted() {

        }

        @Override
        public void onRewardedVideoClosed() {
            LogHelper.d("Video closed callback from " + getType());
            if (listener != null) {
                listener.onAdDismissed();
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            LogHelper.d("Video failed callback from " + getType());
            if (loadCallback != null) {
                loadCallback.onError(config.buildPlacementKey(), "FacebookRewardAdapter failed with code: " + adError.getErrorCode() + " and message: " + adError.getErrorMessage());
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            LogHelper.d("Video loaded callback from " + getType());
            markLoaded();
            if(loadCallback != null){
                loadCallback.onLoaded(config.buildPlacementKey());
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogHelper.d("Video clicked callback from " + getType());
            if (listener != null) {
                listener.onAdClicked();
            }
        }
    };
}
